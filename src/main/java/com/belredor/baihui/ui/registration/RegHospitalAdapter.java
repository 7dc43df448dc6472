/*
 * Renders hospital rows. Each row shows an image loaded through Universal Image Loader, the name,
 * a grade badge, the address and the phone number. The adapter reads the list passed to its
 * constructor without copying it, so changes the owner makes to that list show after
 * notifyDataSetChanged. Rows are recycled through a Holder kept in each view's tag.
 */
package com.belredor.baihui.ui.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.belredor.baihui.R;
import com.belredor.baihui.model.HospitalModel;

import java.util.ArrayList;

public class RegHospitalAdapter extends BaseAdapter{
	private ArrayList<HospitalModel> list;
	private LayoutInflater li;
	
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	public RegHospitalAdapter(Context context,ArrayList<HospitalModel> list){
		this.list = list;
		this.li = LayoutInflater.from(context);
		initOption();
	}
	
	private void initOption(){
		// Shows a default drawable when the image URI is empty, caches decoded images in memory
		// and downsamples by powers of two. getInstance returns the library's shared loader.
		options = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.hospital_default)
		.cacheInMemory(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount(){
		return list.size();
	}

	@Override
	public Object getItem(int position){
		// Returns the position index rather than the model; callers that need the model read their
		// own copy of the list.
		return position;
	}

	@Override
	public long getItemId(int position){
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		Holder holder = null;
		// A fresh view is inflated and its child views are cached in a Holder. A recycled view
		// gets its Holder back from the tag, which saves repeating the findViewById lookups.
		if(convertView == null){
			holder = new Holder();
			// With a null parent, the root layout_* attributes of the item layout are not applied
			// against the list.
			convertView = li.inflate(R.layout.reg_hospital_item, null);
			holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_img);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDegree = (TextView) convertView.findViewById(R.id.tv_degree);
			holder.tvAddr = (TextView) convertView.findViewById(R.id.tv_addr);
			holder.tvPhone = (TextView) convertView.findViewById(R.id.tv_phone);
			convertView.setTag(holder);
		}else{
			holder = (Holder) convertView.getTag();
		}
		HospitalModel model = list.get(position);
		imageLoader.displayImage(model.hospitalPic, holder.ivImg, options);
		holder.tvName.setText(model.hospitalName);
		// Level "1", "2" and "3" map to badge text. Any other value, null included, hides the
		// badge. Every branch sets visibility explicitly, because a recycled row would otherwise
		// keep the badge of an earlier hospital.
		if("1".equals(model.hospitalLevel)){
			holder.tvDegree.setText("一甲");
			holder.tvDegree.setVisibility(View.VISIBLE);
		}else if("2".equals(model.hospitalLevel)){
			holder.tvDegree.setText("二甲");
			holder.tvDegree.setVisibility(View.VISIBLE);
		}else if("3".equals(model.hospitalLevel)){
			holder.tvDegree.setText("三甲");
			holder.tvDegree.setVisibility(View.VISIBLE);
		}else{
			holder.tvDegree.setVisibility(View.GONE);
		}
		holder.tvAddr.setText("地址："+model.hospitalAddr);
		holder.tvPhone.setText("电话："+model.hospitalTel);
		return convertView;
	}
	
	/**
	 * Holds the child views of one row, so rebinding a recycled row needs no view lookups.
	 */
	static class Holder{
		private ImageView ivImg;
		private TextView tvName,tvDegree,tvAddr,tvPhone;
	}
}
