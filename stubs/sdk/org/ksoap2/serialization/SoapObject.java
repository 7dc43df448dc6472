// Stand-in for ksoap2's SoapObject: a small working replacement, not the real library.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

/** An element with a namespace and name, and its properties (child name -> value) in order. */
public class SoapObject {

	private String namespace;

	private String name;

	private List<String> names = new ArrayList<String>();

	private List<Object> values = new ArrayList<Object>();

	public SoapObject(String namespace, String name) {
		this.namespace = namespace;
		this.name = name;
	}

	public SoapObject addProperty(String name, Object value) {
		names.add(name);
		values.add(value);
		return this;
	}

	public String getNamespace() {
		return namespace;
	}

	public String getName() {
		return name;
	}

	public int getPropertyCount() {
		return names.size();
	}

	public String getPropertyName(int index) {
		return names.get(index);
	}

	public String getPropertyAsString(int index) {
		Object value = values.get(index);
		return value == null ? null : value.toString();
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder(name).append('{');
		for (int i = 0; i < names.size(); i++) {
			sb.append(names.get(i)).append('=').append(values.get(i)).append("; ");
		}
		return sb.append('}').toString();
	}

}
