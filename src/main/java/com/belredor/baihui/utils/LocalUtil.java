/*
 * Wraps a Baidu LocationClient: the constructor registers the caller's listener and applies the
 * high-accuracy options set in initLocation. Callers then start and stop updates, and removeLocal
 * both stops the client and unregisters the given listener.
 */
package com.belredor.baihui.utils;

import android.content.Context;

import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocalUtil {

	public LocationClient mLocationClient ;
	
	public LocalUtil(Context cxt, BDLocationListener mLocationListener){
		//初始化定位
		mLocationClient = new LocationClient(cxt.getApplicationContext());
		//设置定位监听
		mLocationClient.registerLocationListener(mLocationListener);
		initLocation();
		
	}
	
	/**
	 * Field initializers run before the constructor body, so these values are already set when the
	 * constructor calls initLocation.
	 */
	private LocationClientOption.LocationMode tempMode = LocationClientOption.LocationMode.Hight_Accuracy;
    private String tempcoor="bd09ll";
    
	/**
	 * 初始化定位参数
	 */
	private void initLocation(){
		LocationClientOption option = new LocationClientOption();
	    option.setLocationMode(tempMode);//设置定位模式
	    option.setOpenGps(true);//设置开启GPS
	    option.setCoorType(tempcoor);//返回的定位结果是百度经纬度
	    int span = 100000;
	    option.setScanSpan(span);//设置发起定位请求的间隔时间为100000ms
	    option.setIsNeedLocationDescribe(true);//可选，设置是否需要地址描述
	    option.setIsNeedAddress(true);//可选，设置是否需要地址信息
	    mLocationClient.setLocOption(option);
    }
	
	/**
	 * 开始定位
	 */
	public void startLocal(){
		mLocationClient.start();
	}
	
	public void stopLocal(){
		mLocationClient.stop();
	}
	
	/**
	 * Stops the client before unregistering; pass the same listener that was given to the
	 * constructor.
	 */
	public void removeLocal(BDLocationListener mLocationListener){
		mLocationClient.stop();
		mLocationClient.unRegisterLocationListener(mLocationListener);
	}

}
