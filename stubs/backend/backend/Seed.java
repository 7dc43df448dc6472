// Stands in for the hospital back-end (not reachable here): the data it starts from, read from seed.xml
// (each attribute there names a field here).
package backend;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

final class Seed {

	static final class Hospital {
		String id, name, level, tel, area, addr, desc;
		double lat, lng;
	}

	static final class Dept {
		String id, hospitalId, parentId, parentName, name, tel, addr, desc;
	}

	// fee: the consultation fee in yuan of a doctor online for consultation
	static final class Doctor {
		String id, deptId, name, gender, rank, workRank, tel, attr, desc, fee = "";
		boolean online;
	}

	// one row of the weekly work pattern; days are 1 (Monday) .. 7 (Sunday), price in fen
	static final class Work {
		String doctorId, days, start, end;
		int count, price;
	}

	static final class BigDept {
		String id, name;
	}

	static final class Evaluation {
		String doctorId, nickname, date, content;
	}

	// free consultations and their replies are also made by requests
	static final class Consult {
		String id, userId = "", nickname, gender, age, bigDeptId, symptomTime, drug, desc, pic = "", date, doctorId = "";
		String state = "WAIT";
		List<Reply> replies = new ArrayList<Reply>();
	}

	static final class Reply {
		String id, doctorId = "", nickname = "", content, date;
		boolean adopted;
	}

	final List<Hospital> hospitals = new ArrayList<Hospital>();
	final List<Dept> depts = new ArrayList<Dept>();
	final List<Doctor> doctors = new ArrayList<Doctor>();
	final List<Work> works = new ArrayList<Work>();
	final List<BigDept> bigDepts = new ArrayList<BigDept>();
	final List<Evaluation> evaluations = new ArrayList<Evaluation>();
	final List<Consult> consults = new ArrayList<Consult>();

	static Seed load() {
		InputStream in = Seed.class.getResourceAsStream("seed.xml");
		if (in == null) {
			throw new IllegalStateException("backend/seed.xml is not on the classpath");
		}
		Seed s = new Seed();
		try {
			for (Element e : children(read(new InputSource(in)).getDocumentElement())) {
				String tag = e.getLocalName();
				if ("hospital".equals(tag)) {
					s.hospitals.add(fill(new Hospital(), e));
				} else if ("dept".equals(tag)) {
					s.depts.add(fill(new Dept(), e));
				} else if ("doctor".equals(tag)) {
					s.doctors.add(fill(new Doctor(), e));
				} else if ("work".equals(tag)) {
					s.works.add(fill(new Work(), e));
				} else if ("bigDept".equals(tag)) {
					s.bigDepts.add(fill(new BigDept(), e));
				} else if ("evaluation".equals(tag)) {
					s.evaluations.add(fill(new Evaluation(), e));
				} else if ("consult".equals(tag)) {
					Consult c = fill(new Consult(), e);
					for (Element r : children(e)) {
						c.replies.add(fill(new Reply(), r));
					}
					s.consults.add(c);
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("backend/seed.xml cannot be read", e);
		}
		return s;
	}

	// sets the field of each attribute's name
	private static <T> T fill(T record, Element e) throws Exception {
		NamedNodeMap attributes = e.getAttributes();
		for (int i = 0; i < attributes.getLength(); i++) {
			Field f = record.getClass().getDeclaredField(attributes.item(i).getNodeName());
			String v = attributes.item(i).getNodeValue();
			if (f.getType() == int.class) {
				f.setInt(record, Integer.parseInt(v));
			} else if (f.getType() == double.class) {
				f.setDouble(record, Double.parseDouble(v));
			} else if (f.getType() == boolean.class) {
				f.setBoolean(record, "1".equals(v));
			} else {
				f.set(record, v);
			}
		}
		return record;
	}

	static Document read(InputSource in) throws Exception {
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setNamespaceAware(true);
		return f.newDocumentBuilder().parse(in);
	}

	static List<Element> children(Element parent) {
		List<Element> list = new ArrayList<Element>();
		for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
			if (n instanceof Element) {
				list.add((Element) n);
			}
		}
		return list;
	}

	static Element child(Element parent, String localName) {
		for (Element e : children(parent)) {
			if (localName.equals(e.getLocalName())) {
				return e;
			}
		}
		return null;
	}
}
