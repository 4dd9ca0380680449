/*
 * Shows a bottom popup with three linked wheels for choosing a province, city and district from a
 * ChinaCity tree. loadCityData flattens the tree into a province name array plus name-keyed maps
 * of city arrays, district arrays and district codes. updateCities and updateDistricts rebuild the
 * lower wheels from those maps and reset them to their first entry. onChanged cascades a wheel
 * move downward, and the mCurrent* fields hold the selection that the confirm button passes to the
 * listener. A release above the panel dismisses the popup.
 */
package com.valrinia.intelligenceschool.widget.select_area;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valrinia.intelligenceschool.R;
import com.valrinia.intelligenceschool.app.EleedaApplication;
import com.valrinia.intelligenceschool.entity.ChinaCity;
import com.valrinia.intelligenceschool.session.UserSession;
import com.valrinia.intelligenceschool.util.CityDataHelper;
import com.valrinia.intelligenceschool.util.PreferenceUtils;
import com.valrinia.intelligenceschool.widget.select_area.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AreaPickerPopup extends PopupWindow implements OnWheelChangedListener {
    
	private View contentView;
	private Context context;
	
	private WheelView provinceWheel;
	private WheelView cityWheel;
	private WheelView districtWheel;
	
	protected String[] mProvinceDatas;
	/**
	 * Maps a province name to its city names, in source order.
	 */
	protected Map<String, String[]> mCitisDatasMap = new HashMap<String, String[]>();

	/**
	 * Maps the province name joined with a city name to that city's district names.
	 */
	protected Map<String, String[]> mDistrictDataMap = new HashMap<String, String[]>();
	
	/**
	 * The key is the province name, city name and district name joined directly, so a district
	 * name reused under two cities gets two entries.
	 */
	protected Map<String, String> mDistrictCodeMap = new HashMap<String, String>();
	

	/**
	 * Holds the current selection, rewritten by loadCityData, updateCities, updateDistricts and
	 * onChanged, and read by the confirm handler.
	 */
	protected String mCurrentProviceName;
	protected String mCurrentCityName;
	protected String mCurrentDistrictName = "";
	protected String mCurrentDistrictCode = "";
	
	private AreaPickListener listener;

	@SuppressWarnings("deprecation")
	public AreaPickerPopup(Context context) {
		super(context);
		this.context = context;
		contentView = LayoutInflater.from(this.context).inflate(R.layout.select_area_pop, null);

		TextView confirmButton = (TextView) contentView.findViewById(R.id.tvConfirm);
		provinceWheel = (WheelView) contentView.findViewById(R.id.id_province);
		cityWheel = (WheelView) contentView.findViewById(R.id.id_city);
		districtWheel = (WheelView) contentView.findViewById(R.id.id_district);
		initWheelListeners();
		setupWheels();

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null) {
					// Sends the current names and code as they stand, without dismissing; the code
					// is null when the joined names have no entry in mDistrictCodeMap.
					listener.onAreaSelected(v,mCurrentProviceName,mCurrentCityName,mCurrentDistrictName,mCurrentDistrictCode);
				}
			}
		});
		setOutsideTouchable(true);
		
		contentView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The popup is dismissed only on an ACTION_UP above the top edge of pop_layout;
				// returning true consumes every touch on the content view.
				int height = contentView.findViewById(R.id.pop_layout).getTop();  
                int y=(int) event.getY();  
                if(event.getAction()==MotionEvent.ACTION_UP){  
                    if(y<height){  
                    	dismiss();  
                    } 
                }
				return true;
			}
		});
		
		setContentView(contentView);
		setHeight(LayoutParams.WRAP_CONTENT);
		setWidth(LayoutParams.MATCH_PARENT);
		setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		setBackgroundDrawable(dw);
		this.setAnimationStyle(R.style.select_area_anim);
	}

	private void initWheelListeners() {
		provinceWheel.addChangingListener(this);
		cityWheel.addChangingListener(this);
		districtWheel.addChangingListener(this);
	}
	
	private void setupWheels() {
		loadCityData();
		// loadCityData must run first, because this adapter and updateCities read mProvinceDatas
		// and the maps that loadCityData fills.
		provinceWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, mProvinceDatas));
		provinceWheel.setVisibleItems(7);
		cityWheel.setVisibleItems(7);
		districtWheel.setVisibleItems(7);
		updateCities();
		updateDistricts();
	}
	
	/**
	 * Loads the province/city/district data from the session, falling back to the stored JSON.
	 */
	private void loadCityData() {
		// Uses the session data first, then the JSON stored under "cityListJson". The assets are
		// read only when that preference value is null or empty.
		ChinaCity chinaCity = UserSession.getInstance().getDistrict();
		String json;
		if(chinaCity == null){
			String districtJson = (String) PreferenceUtils.getValue(EleedaApplication.getAppContext(), "cityListJson", "");
            if (districtJson == null || districtJson.isEmpty()) {
                json = CityDataHelper.readCityListJson();
            } else {
                json = districtJson;
            }
            chinaCity = new Gson().fromJson(json, ChinaCity.class);
		}
		
		if(chinaCity!=null){
			List<ChinaCity.Province> provinceList = chinaCity.data;
			if(provinceList!=null && provinceList.size()>0){
				// Seeds the current names and code from the first province, its first city and
				// that city's first district, so the fields hold values before any wheel moves.
				mCurrentProviceName = provinceList.get(0).cityName;
				for(int i=0;i<provinceList.size();i++){
					List<ChinaCity.City> cityList = provinceList.get(0).subCityList;
					if(cityList!=null && cityList.size()>0){
						mCurrentCityName = cityList.get(0).cityName;
						List<ChinaCity.Area> districtList = cityList.get(0).subCityList;
						if(districtList!=null && districtList.size()>0){
							mCurrentDistrictName = districtList.get(0).cityName;
							mCurrentDistrictCode = districtList.get(0).cityCode;
						}
					}
				}
			}
			mProvinceDatas = new String[provinceList.size()];
			for (int i = 0; i < provinceList.size(); i++) {
				mProvinceDatas[i] = provinceList.get(i).cityName;
				List<ChinaCity.City> cityList = provinceList.get(i).subCityList;
				// A province without cities gets one synthetic city built from its own code and
				// name, so its city wheel shows the province name.
				if(cityList==null){
					cityList = new ArrayList<ChinaCity.City>();
					cityList.add(new ChinaCity.City(provinceList.get(i).cityCode,provinceList.get(i).cityName));
				}
				String[] cityNames = new String[cityList.size()];
				for (int j = 0; j < cityList.size(); j++) {
					cityNames[j] = cityList.get(j).cityName;
					List<ChinaCity.Area> districtList = cityList.get(j).subCityList;
					
					// Likewise, a city without districts gets one district that carries the city's
					// code and name.
					if(districtList==null){
						districtList = new ArrayList<ChinaCity.Area>();
						districtList.add(new ChinaCity.Area(cityList.get(j).cityCode,cityList.get(j).cityName));
					}
					String[] distrinctNameArray = new String[districtList.size()];
					for (int k = 0; k < districtList.size(); k++) {
						// Keys join the names with no separator, so "A", "B" and "C" give "ABC"; a
						// later put for the same key replaces the earlier code.
						mDistrictCodeMap.put(provinceList.get(i).cityName+cityNames[j]+districtList.get(k).cityName,districtList.get(k).cityCode);
						distrinctNameArray[k] = districtList.get(k).cityName;
					}
					mDistrictDataMap.put(provinceList.get(i).cityName+cityNames[j], distrinctNameArray);
				}
				// If a province name appears twice, only the city array from its last occurrence
				// is kept.
				mCitisDatasMap.put(provinceList.get(i).cityName, cityNames);
			}
		}
	}



	/**
	 * Reads the province at the province wheel's position and shows its cities, or one empty entry
	 * when that name has no cities. It then moves the city wheel to 0 and refreshes the districts
	 * for that first city.
	 */
	private void updateCities() {
		int pCurrent = provinceWheel.getCurrentItem();
		mCurrentProviceName = mProvinceDatas[pCurrent];
		String[] cities = mCitisDatasMap.get(mCurrentProviceName);
		if (cities == null) {
			cities = new String[] { "" };
		}
		cityWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, cities));
		cityWheel.setCurrentItem(0);
		updateDistricts();
	}

	/**
	 * Selects the first district and looks up its code by province, city and district name. A
	 * missing province+city key shows
	 * a single empty entry.
	 */
	private void updateDistricts() {
		int pCurrent = cityWheel.getCurrentItem();
		// Relies on mCurrentProviceName naming a key in mCitisDatasMap; updateCities sets it from
		// mProvinceDatas, and every name in that array was put into the map.
		mCurrentCityName = mCitisDatasMap.get(mCurrentProviceName)[pCurrent];
		String[] areas = mDistrictDataMap
				.get(mCurrentProviceName + mCurrentCityName);
		if (areas == null) {
			areas = new String[] { "" };
		}
		districtWheel.setViewAdapter(new ArrayWheelAdapter<String>(context, areas));
		districtWheel.setCurrentItem(0);
		mCurrentDistrictName  = areas[0];
		// For the single empty placeholder, the lookup key is just province plus city, so the code
		// is null unless that key exists.
		mCurrentDistrictCode = mDistrictCodeMap.get(mCurrentProviceName + mCurrentCityName + mCurrentDistrictName);
	}

	@Override
	public void onChanged(WheelView wheel, int oldValue, int newValue) {
		// A province move rebuilds cities and districts, a city move rebuilds districts only, and
		// a district move re-reads the name and code at the new index.
		if (wheel == provinceWheel) {
			updateCities();
		} else if (wheel == cityWheel) {
			updateDistricts();
		} else if (wheel == districtWheel) {
			// newValue serves directly as an index into the district array for the current
			// province and city.
			mCurrentDistrictName = mDistrictDataMap.get(mCurrentProviceName
					+ mCurrentCityName)[newValue];
			mCurrentDistrictCode = mDistrictCodeMap.get(mCurrentProviceName + mCurrentCityName + mCurrentDistrictName);
		} 
	}
	
	public interface AreaPickListener {
        void onAreaSelected(View view, String province, String city,String area, String areaCode);
    }

	public void setOnAreaSelectedListener(AreaPickListener listener) {
		this.listener = listener;
	}
}
