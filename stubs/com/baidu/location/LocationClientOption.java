// Stand-in for the Baidu location SDK (com.baidu.location.LocationClientOption): the options are accepted and not needed.
package com.baidu.location;

/**
 * Every setter ignores its argument, unlike the Baidu SDK, which keeps these options.
 */
public class LocationClientOption {
	public enum LocationMode {
		Hight_Accuracy
	}

	public void setLocationMode(LocationMode mode) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int span) {
	}

	public void setOpenGps(boolean open) {
	}

	public void setLocationNotify(boolean notify) {
	}

	public void setIsNeedLocationDescribe(boolean need) {
	}

	public void setIsNeedLocationPoiList(boolean need) {
	}

	public void setIgnoreKillProcess(boolean ignore) {
	}

	public void SetIgnoreCacheException(boolean ignore) {
	}

	public void setEnableSimulateGps(boolean enable) {
	}

	public void setIsNeedAddress(boolean need) {
	}

	public void setAddrType(String addrType) {
	}
}
