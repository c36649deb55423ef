// Stand-in for the Baidu location SDK (com.baidu.location.BDLocation): province and city of a fix.
package com.baidu.location;

public class BDLocation {
	private final String province, city;

	BDLocation(String province, String city) {
		this.province = province;
		this.city = city;
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}
}
