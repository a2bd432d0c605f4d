/*
 * Describes a service area by its codes, display name and line, with its address records, and
 * turns its range text into a polygon of map points. The range is parsed lazily: getPoints returns
 * null until upDatePoints has run once on a non-blank range. After that the cached list is kept
 * even if range later changes.
 */
package com.bellevik.res_framework.model.cjc;

import com.amap.api.services.core.LatLonPoint;
import com.jalvivik.aframework.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ClientArea {
	private Long areaId;
	private String cityCode;
	private String adCode;
	private String areaCode;
	private String displayName;
	private String range;
	private String lineId;

	private ClientAreaAddress regeoAddress;
	private List<ClientAreaAddress> clientAreaAddresses;

	/**
	 * Stays null until upDatePoints fills it; a non-null value, even an empty list, makes every
	 * later upDatePoints call return at once.
	 */
	private List<LatLonPoint> points = null;

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}

	public String getAdCode() {
		return adCode;
	}

	public void setAdCode(String adCode) {
		this.adCode = adCode;
	}

	public String getAreaCode() {
		return areaCode;
	}

	public ClientArea setAreaCode(String areaCode) {
		this.areaCode = areaCode;

		return this;
	}

	public String getDisplayName() {
		return displayName;
	}

	public ClientArea setDisplayName(String displayName) {
		this.displayName = displayName;

		return this;
	}

	public String getRange() {
		return range;
	}

	public ClientArea setRange(String range) {
		this.range = range;

		return this;
	}

	public String getLineId() {
		return lineId;
	}

	public ClientArea setLineId(String lineId) {
		this.lineId = lineId;

		return this;
	}

	public Long getAreaId() {
		return areaId;
	}

	public void setAreaId(Long areaId) {
		this.areaId = areaId;
	}

	public ClientAreaAddress getRegeoAddress() {
		return regeoAddress;
	}

	public ClientArea setRegeoAddress(ClientAreaAddress regeoAddress) {
		this.regeoAddress = regeoAddress;

		return this;
	}

	public List<ClientAreaAddress> getClientAreaAddresses() {
		return clientAreaAddresses;
	}

	public ClientArea setClientAreaAddresses(
			List<ClientAreaAddress> clientAreaAddresses) {
		this.clientAreaAddresses = clientAreaAddresses;

		return this;
	}

	public List<LatLonPoint> getPoints() {
		return points;
	}
	public void upDatePoints()
	{
		if(StringUtil.isBlank(range))
		{
			return;
		}
		if(points!=null)
		{
			return;
		}
		try {
			points = new ArrayList<LatLonPoint>();
			// Range holds "lng,lat" pairs separated by semicolons, so
			// "120.1,30.2;120.3,30.2;120.2,30.4" yields three points.
			String[] latLngs = range.split(";");
			// With fewer than three entries the list is left empty, and since it is now non-null
			// it is never rebuilt.
			if (latLngs.length < 3) {
				System.out.print("getPoints失败，range数据格式错误");
				return;
			}
			for (String item : latLngs) {
				String[] tmp = item.split(",");
				// Entries without exactly one comma are skipped, so the final list can hold fewer
				// than three points.
				if (tmp.length != 2) {
					continue;
				}
				// The first number is longitude and the second latitude; they are swapped here
				// into the latitude-first order that LatLonPoint takes.
				double lat = Double.valueOf(tmp[1]), lng = Double
						.valueOf(tmp[0]);
				LatLonPoint item2 = new LatLonPoint(lat, lng);
				points.add(item2);
			}
		} catch (Exception e) {
			// A malformed number ends parsing, and the points added before it stay in the list.
			System.out.print("getPoints失败，range数据格式错误"+e.getMessage());
		}
	}
}
