// Stand-in for Baidu's location SDK (a device positioning service, not rebuilt here): a plain holder of one position.
package com.baidu.location;

public class BDLocation {

	public double latitude;
	public double longitude;
	public float radius;
	public String addrStr;
	public String province;
	public String city;
	public String district;
	public String buildingName;
	public String street;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public float getRadius() {
		return radius;
	}

	public String getAddrStr() {
		return addrStr;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getDistrict() {
		return district;
	}

	public String getBuildingName() {
		return buildingName;
	}

	public String getStreet() {
		return street;
	}

}
