// Stand-in for the Baidu search SDK, which no registry serves: a place search within a city.
package com.baidu.mapapi.search.poi;

/** The question for PoiSearch.searchInCity. */
public class PoiCitySearchOption {

	String city;
	String keyword;

	public PoiCitySearchOption city(String city) {
		this.city = city;
		return this;
	}

	public PoiCitySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	/** The Geocoder has no pages: every search gives one page, so the number is not used. */
	public PoiCitySearchOption pageNum(int pageNum) {
		return this;
	}
}
