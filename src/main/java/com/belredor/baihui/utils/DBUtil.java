/*
 * Copies a bundled province-city-zone SQLite file from raw resources to external storage on first
 * use, opens it, and reads region lists from it. openDatabase must run first, and the query
 * methods take its SQLiteDatabase and close each cursor they open. Each level comes in two forms,
 * String[] {name, id} rows or ProvinceModel objects; cities are filtered by a province id and
 * zones by a city id.
 */
package com.belredor.baihui.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;

import com.belredor.baihui.R;
import com.belredor.baihui.model.ProvinceModel;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class DBUtil {
	/**
	 * Evaluated once when the class is first loaded; the database lives in a working folder under
	 * the external storage root.
	 */
	private static final String DATABASE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() +
			"/working";  
	private final static String DATABASE_FILENAME = "address2.db";
	
	/**
	 * 得到数据库管理对象
	 * 
	 * @return 数据库管理对象
	 */
	public static SQLiteDatabase openDatabase(Context context) {
		String databaseFilename = DATABASE_PATH + "/" + DATABASE_FILENAME;  
		File dir = new File(DATABASE_PATH);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File f = new File(databaseFilename);
		// The raw resource is copied only when the file is missing, so an existing file is reused
		// as it is and a changed resource is never copied over it.
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e2) {
				e2.printStackTrace();
			}
			InputStream is = context.getResources().openRawResource(
					R.raw.china_province_city_zone);
			try {
				FileOutputStream fos = new FileOutputStream(databaseFilename);
				byte[] buffer = new byte[1024];
				int count = 0;
				// Copies in 1024-byte chunks until read returns -1 at the end of the stream; write
				// uses count, so a short last chunk writes only its own bytes.
				while ((count = is.read(buffer)) > 0) {  
						fos.write(buffer, 0, count);
				}  
				fos.close();
				is.close();
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				// Deleting here keeps a half-written file from passing the exists check above.
				f.delete();
			} catch (IOException e) {
				e.printStackTrace();
				f.delete();
			}
		}
		// 复制失败时不建空库，下次打开重新复制
		SQLiteDatabase database = SQLiteDatabase.openDatabase(
				databaseFilename, null, SQLiteDatabase.OPEN_READWRITE);
		return database;
	}
	
	/**
	 * 得到省数据，首项为空占位
	 * @param database 数据库实例
	 * @return 省名称与id的列表
	 */
	public static List<String[]> queryProvince(SQLiteDatabase database) {
		// Index 0 holds an empty {null, null} row, so province rows start at index 1; n provinces
		// give a list of n + 1 entries.
		List<String[]> provinceList = new ArrayList<String[]>();
		String[] str = new String[2];
		provinceList.add(str);
		String sql = "select ProName,ProSort from T_Province";
		Cursor cursor = database.rawQuery(sql, null);
		// Prints the column count, which is always 2 for this select, not the number of rows.
		int columnCount = cursor.getColumnCount();
		System.out.println(columnCount);
		// The do-while reads the current row before testing, so T_Province must hold at least one
		// row, or getString is called on an empty cursor.
		cursor.moveToFirst();
		do {
			String[] row = new String[2];
			String name = cursor.getString(0);
			String id = cursor.getString(1);
			row[0] = name;
			row[1] = id;
			provinceList.add(row);
		} while (cursor.moveToNext());
		cursor.close();
		return provinceList;
	}
	
	public static List<ProvinceModel> provinceList(SQLiteDatabase database) {
		List<ProvinceModel> provinceList = new ArrayList<ProvinceModel>();
		// Empty ProvinceModel placeholder at index 0, matching the null row in queryProvince.
		ProvinceModel model0 = new ProvinceModel();
		
		provinceList.add(model0);
		String sql = "select ProName,ProSort from T_Province";
		Cursor cursor = database.rawQuery(sql, null);
		int columnCount = cursor.getColumnCount();
		System.out.println(columnCount);
		cursor.moveToFirst();
		do {
			ProvinceModel model= new ProvinceModel();
			String name = cursor.getString(0);
			String id = cursor.getString(1);
			model.name = name;
			model.id = id;
			provinceList.add(model);
		} while (cursor.moveToNext());
		cursor.close();
		return provinceList;
	}
	
	
	/**
	 * Unlike the province queries, cities get no placeholder, and an empty result gives an empty
	 * list because the while loop tests moveToNext first.
	 */
	public static List<String[]> queryCity(SQLiteDatabase database, String pid) {
		List<String[]> cityList = new ArrayList<String[]>();
		
		System.out.println("pid->"+pid);
		
		String sql = "select CityName,CitySort from T_City where ProID = ? ";
		// pid is bound as a query argument rather than concatenated into the SQL.
		Cursor cursor = database.rawQuery(sql, new String[] {pid});
		int columnCount = cursor.getColumnCount();
		System.out.println("Count_city->"+columnCount);
		while (cursor.moveToNext()) {
			String[] row = new String[2];
			String name = cursor.getString(0);
			String id = cursor.getString(1);
			row[0] = name;
			row[1] = id;
			cityList.add(row);
		}
		cursor.close();
		return cityList;
	}
	
	public static List<ProvinceModel> cityList(SQLiteDatabase database, String pid) {
		List<ProvinceModel> cityList = new ArrayList<ProvinceModel>();
		
		System.out.println("pid->"+pid);
		
		String sql = "select CityName,CitySort from T_City where ProID = ? ";
		Cursor cursor = database.rawQuery(sql, new String[] {pid});
		int columnCount = cursor.getColumnCount();
		System.out.println("Count_city->"+columnCount);
		while (cursor.moveToNext()) {
			ProvinceModel model = new ProvinceModel();
			String name = cursor.getString(0);
			String id = cursor.getString(1);
			model.name = name;
			model.id = id;
			cityList.add(model);
		}
		cursor.close();
		return cityList;
	}
	
	/**
	 * Unlike the city queries, this prints the row count from getCount; a cid with no zones yields
	 * an empty list.
	 */
	public static List<ProvinceModel> areaList(SQLiteDatabase database, String cid) {
		System.out.println("cid->"+cid);
		List<ProvinceModel> aList = new ArrayList<ProvinceModel>();
		String sql = "select ZoneName,ZoneID from T_Zone where CityID = ?";
		Cursor cursor = database.rawQuery(sql, new String[] {cid});
		int count = cursor.getCount();
		System.out.println(count+"-aList->"+cid);
		while (cursor.moveToNext()) {
			ProvinceModel model = new ProvinceModel();
			String name = cursor.getString(0);
			String id = cursor.getString(1);
			model.name = name;
			model.id = id;
			aList.add(model);
		}
		cursor.close();
		return aList;
	}
	
	/**
	 * Same query as areaList, but returns {ZoneName, ZoneID} arrays instead of models.
	 */
	public static List<String[]> queryArea(SQLiteDatabase database, String cid) {
		System.out.println("cid->"+cid);
		List<String[]> aList = new ArrayList<String[]>();
		String sql = "select ZoneName,ZoneID from T_Zone where CityID = ?";
		Cursor cursor = database.rawQuery(sql, new String[] {cid});
		int count = cursor.getCount();
		System.out.println(count+"-aList->"+cid);
		while (cursor.moveToNext()) {
			String[] row = new String[2];
			String name = cursor.getString(0);
			String id = cursor.getString(1);
			row[0] = name;
			row[1] = id;
			aList.add(row);
		}
		cursor.close();
		return aList;
	}

}
