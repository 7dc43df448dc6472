/*
 * Draws one row per doctor for the doctor list: photo, name, rank, department, work rank, fee,
 * hospital and description. The list is the caller's own ArrayList, so rows follow whatever the
 * caller adds before it calls notifyDataSetChanged. The hospital and department names come from
 * the constructor and are the same on every row.
 */
package com.belredor.baihui.ui.registration;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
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
import com.belredor.baihui.model.DoctorModel;
import com.belredor.baihui.view.CircleBitmapDisplayer;

import java.util.ArrayList;

public class RegDoctorAdapter extends BaseAdapter {
	private String hospitalName, deptName;

	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private LayoutInflater li;

	private ArrayList<DoctorModel> list;

	/**
	 * Keeps the caller's list reference and builds the image options once for all rows.
	 */
	public RegDoctorAdapter(Context context, String hospitalName, String deptName, ArrayList<DoctorModel> list) {
		this.list = list;
		li = LayoutInflater.from(context);
		this.hospitalName = hospitalName;
		this.deptName = deptName;
		initOption();
	}

	private void initOption() {
		// Photos with an empty URL show doctor_default; images are cached on disk only,
		// downsampled by powers of two and drawn as circles by CircleBitmapDisplayer.
		options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.doctor_default).cacheInMemory(false)
				.cacheOnDisc(true).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.displayer(new CircleBitmapDisplayer()).build();
		imageLoader = ImageLoader.getInstance();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position, not the DoctorModel, so callers read the model from the list
		// themselves.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder = null;
		// Rows are inflated once and then reused; the Holder stored in the view tag saves repeated
		// findViewById lookups.
		if (convertView == null) {
			holder = new Holder();
			convertView = li.inflate(R.layout.reg_doctor_item, null);
			holder.ivImg = (ImageView) convertView.findViewById(R.id.iv_face);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvDegree = (TextView) convertView.findViewById(R.id.tv_degree);
			holder.tvJob = (TextView) convertView.findViewById(R.id.tv_job);
			holder.tvNumber = (TextView) convertView.findViewById(R.id.tv_number);
			holder.tvFee = (TextView) convertView.findViewById(R.id.tv_fee);
			holder.tvHospital = (TextView) convertView.findViewById(R.id.tv_hospital);
			holder.tvGoodat = (TextView) convertView.findViewById(R.id.tv_good_at);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		DoctorModel model = list.get(position);
		imageLoader.displayImage(model.urlPic, holder.ivImg, options);
		holder.tvName.setText(model.doctorName);
		// Visibility is set in both branches because a reused row may still carry the state of a
		// previous doctor.
		if (TextUtils.isEmpty(model.doctorRank)) {
			holder.tvDegree.setVisibility(View.GONE);
		} else {
			holder.tvDegree.setVisibility(View.VISIBLE);
		}
		holder.tvDegree.setText(model.doctorRank);
		holder.tvJob.setText(deptName);
		holder.tvNumber.setText(model.workRank);
		// The fee is fixed text and is not taken from the model.
		holder.tvFee.setText("￥8");
		holder.tvHospital.setText(hospitalName);
		holder.tvGoodat.setText(model.doctorDesc);
		return convertView;
	}

	static class Holder {
		private ImageView ivImg;
		private TextView tvName, tvDegree, tvNumber, tvFee, tvHospital, tvGoodat, tvJob;
	}
}
