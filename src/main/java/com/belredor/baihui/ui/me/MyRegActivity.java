/*
 * Shows registration orders for a chosen card and date range, grouped into four expandable
 * sections. onCreate sends a card-list request for the stored phone and user name. Its success
 * handler picks a card by the from extra and chains an order request, whose results are split by
 * order state into the four lists in sarr, which MyRegAdapter shares. Both requests go through one
 * SOAP method, and a which code (0 cards, 1 orders) is echoed back to the callback. Taps are
 * ignored while isRequest is set, and picking a card or date range re-runs the order request.
 */
package com.belredor.baihui.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.handler.CardHandler;
import com.belredor.baihui.handler.OrderHandler;
import com.belredor.baihui.model.CardModel;
import com.belredor.baihui.model.OrderModel;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.utils.ParseXML;
import com.belredor.baihui.utils.PopuWinUtil;

import java.io.IOException;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

public class MyRegActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		ExpandableListView.OnChildClickListener {
	
	private ExpandableListView lv;
	private LinearLayout llName, llDate;
	private TextView tvName, tvDate;
	private PopupWindow popupWindow,pwDate;
	/**
	 * Every request uses this one SOAP method; cardMethod and regMethod are passed to the
	 * handlers' buildXML to form its message property.
	 */
	private String methodName = "getAppMesssage";
	private String cardMethod = "GetCardsList002";
	private String regMethod = "GetRegOrderInfo001";
	private OrderHandler orderHandler = new OrderHandler();
	/**
	 * Keys 0 to 3 are the order groups; all four are put before the adapter is built, since the
	 * callback and the adapter read them without null checks.
	 */
	private SparseArray<ArrayList<OrderModel>> sarr = new SparseArray<ArrayList<OrderModel>>();
	private MyRegAdapter adapter;
	/**
	 * strDate and strText are parallel: strAdapter.index picks both the label shown in tvDate and
	 * the range code sent with order requests.
	 */
	private String[] strDate = {"Day", "Month", "Years", "All"};
	private String[] strText = {"七天之内", "一个月", "一年", "全部"};
	private StrAdapter strAdapter;
	private String cardName;
	private CardHandler cardHandler = new CardHandler();
	private MyCardSelectAdapter popuAdapter;
	/**
	 * Index into cardHandler.list of the card whose select flag is set; defaults to 0 when no card
	 * matched by name.
	 */
	private int select;
	/**
	 * True from sending a request until its callback runs; onClick and onItemClick ignore input
	 * while it is set.
	 */
	private boolean isRequest;
	private String patientName;
	private String phone, userName;
	/**
	 * Chooses how the first card is picked: 1 matches the stored userName, 2 matches the
	 * patientName extra, and any other value takes the first card.
	 */
	private int from;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.my_reg_activity);
		
		strAdapter = new StrAdapter(activity, strText);
		sarr.put(0, new ArrayList<OrderModel>());
		sarr.put(1, new ArrayList<OrderModel>());
		sarr.put(2, new ArrayList<OrderModel>());
		sarr.put(3, new ArrayList<OrderModel>());
		
		tvTitle.setText("我的挂号");
		
		phone = sp.getStringData("phone", "");
		userName = sp.getStringData("userName", "");
		from = getIntent().getIntExtra("from", 0);
		patientName = getIntent().getStringExtra("patientName");
		
		llName = (LinearLayout) findViewById(R.id.ll_name);
		llDate = (LinearLayout) findViewById(R.id.ll_date);
		tvName = (TextView) findViewById(R.id.tv_name);
		tvDate = (TextView) findViewById(R.id.tv_date);
		
		lv = (ExpandableListView) findViewById(R.id.common_lv);
		adapter = new MyRegAdapter(this, sarr);
		lv.setAdapter(adapter);
		lv.setOnChildClickListener(this);
		
		llName.setOnClickListener(this);
		llDate.setOnClickListener(this);
		
		// Only the card list is requested here; the order request follows from its success
		// handler.
		sendRequest(0, phone, userName);
		
		
	}
	
	private void sendRequest(final int which, String phone, String name) {
		
		SoapObject soapObject = new SoapObject(Config.namesPace, methodName);
		
		// Case 1 ignores the phone and name arguments and uses cardName plus the selected date
		// range.
		switch (which) {
		case 0:
			soapObject.addProperty("message", cardHandler.buildXML(cardMethod, phone, name));
			break;
		case 1:
			soapObject.addProperty("message", orderHandler.buildXML(regMethod, cardName, strDate[strAdapter.index], null));
			break;
		}
		
		isRequest = true;
		showLoading();
		
		// which is passed along so the callback can tell the replies apart through response.which
		// or the onFailure argument.
		SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace + methodName, new AjaxCallBack<SoapResult>() {

			@Override
			public void onSuccess(SoapResult response) {
				dismissLoading();
				isRequest = false;
				if (response.object == null) {
					Toast.makeText(activity, "服务返回数据有误", Toast.LENGTH_SHORT).show();
				}else if (response.object.getPropertyCount() == 0) {
					// An empty order reply clears all four groups and their header counts, so
					// orders for the previous card or range do not stay on screen.
					if (response.which == 1) {
						ArrayList<OrderModel> lst1 = sarr.get(0);
						ArrayList<OrderModel> lst2 = sarr.get(1);
						ArrayList<OrderModel> lst3 = sarr.get(2);
						ArrayList<OrderModel> lst4 = sarr.get(3);
						lst1.clear();
						lst2.clear();
						lst3.clear();
						lst4.clear();
						for (int i = 0; i < adapter.groupNum.length; i++) {
							adapter.groupNum[i] = 0;
						}
						adapter.notifyDataSetChanged();
					}
					
					Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
				}else {
					String result = response.object.getPropertyAsString(0);
					
					System.out.println("result->" + result);
					
					if (result == null) {
						Toast.makeText(activity, "解析有误", Toast.LENGTH_SHORT).show();
						return;
					}
					
					// The captured which, not response.which, picks the parser branch.
					if (which == 0) {
						// Parse errors are only printed; the code below then works with whatever
						// the handler holds.
						try {
							ParseXML.parse(result, cardHandler);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						// A nonzero returnCode is shown as a message, but any parsed cards are
						// still used.
						if (!"0".equals(cardHandler.baseModel.returnCode)) {
							Toast.makeText(activity, cardHandler.baseModel.returnMsg, Toast.LENGTH_SHORT).show();
						}
						
						int size = cardHandler.list.size();
						if (size !=0) {
							if (from == 1) {
								String name = sp.getStringData("userName", "");
								if (name == null) {
									name = "";
								}
								for (CardModel m : cardHandler.list) {
									if (name.equals(m.ownerName)) {
										tvName.setText(m.ownerName);
										cardName = m.ownerName;
										m.select = true;
										select = cardHandler.list.indexOf(m);
										break;
									}
								}
							}else if (from == 2) {
								// A missing patientName extra becomes an empty string so equals
								// cannot throw; if no owner matches, cardName keeps its earlier
								// value.
								if (patientName == null) {
									patientName = "";
								}
								for (CardModel m : cardHandler.list) {
									if (patientName.equals(m.ownerName)) {
										tvName.setText(m.ownerName);
										cardName = m.ownerName;
										m.select = true;
										select = cardHandler.list.indexOf(m);
										break;
									}
								}
							}else {
								tvName.setText(cardHandler.list.get(0).ownerName);
								cardName = cardHandler.list.get(0).ownerName;
								cardHandler.list.get(0).select = true;
							}
							
							// Chains the order request for the card just chosen.
							sendRequest(1, null, null);
						}
					}else {
						// Emptied before each parse so that an earlier reply does not carry over
						// into the grouping below.
						orderHandler.list.clear();
						//解析后按订单状态分组
						try {
							ParseXML.parse(result, orderHandler);
						} catch (ParserConfigurationException e) {
							e.printStackTrace();
						} catch (SAXException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						}
						
						// The groups are emptied before the returnCode check, so a failed reply
						// also leaves every group empty.
						ArrayList<OrderModel> lst1 = sarr.get(0);
						ArrayList<OrderModel> lst2 = sarr.get(1);
						ArrayList<OrderModel> lst3 = sarr.get(2);
						ArrayList<OrderModel> lst4 = sarr.get(3);
						lst1.clear();
						lst2.clear();
						lst3.clear();
						lst4.clear();
						
						if ("0".equals(orderHandler.baseModel.returnCode)) {
							int size = orderHandler.list.size();
							
							for (int i = 0; i < size; i++) {
								OrderModel model = orderHandler.list.get(i);
								// WAIT or PAID go to group 0, WATCH to 1, CANCEL to 2, and any
								// other state to 3; for example, orders PAID, CANCEL and DONE give
								// counts 1, 0, 1, 1.
								if ("WAIT".equals(model.orderState) || "PAID".equals(model.orderState)) {
									lst1.add(model);
								}else if ("WATCH".equals(model.orderState)) {
									lst2.add(model);
								}else if ("CANCEL".equals(model.orderState)) {
									lst3.add(model);
								}else {
									lst4.add(model);
								}
							}
							
							// Header counts are copied from the list sizes here; the adapter does
							// not compute them itself.
							for (int i = 0; i < adapter.groupNum.length; i++) {
								adapter.groupNum[i] = sarr.get(i).size();
							}
							
							adapter.notifyDataSetChanged();
							
							int sarrsize = sarr.size();
							// Expands every group after each successful load.
							for (int i = 0; i < sarrsize; i++) {
								lv.expandGroup(i);
							}
							
						}else {
							// The groups were just cleared, so this resets every header count to
							// zero.
							if (response.which == 1) {
								for (int i = 0; i < adapter.groupNum.length; i++) {
									adapter.groupNum[i] = sarr.get(i).size();
								}
							}
							adapter.notifyDataSetChanged();
							Toast.makeText(activity, orderHandler.baseModel.returnMsg, Toast.LENGTH_SHORT).show();
						}
					}

				}
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				dismissLoading();
				isRequest = false;
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, which);
		
		
	}

	@Override
	public void onClick(View v) {
		// Taps are dropped while a request is pending, and so is the base class handling.
		if (!isRequest) {
			super.onClick(v);
			
			switch (v.getId()) {
			case R.id.ll_name:
				// With no cards loaded, for example after a failed first load, this retries the
				// card request instead of opening an empty popup.
				if (cardHandler.list.size() == 0) {
					sendRequest(0, sp.getStringData("phone", ""), sp.getStringData("userName", ""));
				}else {
					// The popup is built once and reused on later taps.
					if (popupWindow == null) {
						popuAdapter = new MyCardSelectAdapter(activity, cardHandler.list);
						popupWindow = new PopuWinUtil().listPW(activity, popuAdapter, this);
					}
					popupWindow.showAsDropDown(llName);
				}
				break;
			case R.id.ll_date:
				if (pwDate == null) {
					pwDate = new PopuWinUtil().listPW(activity, strAdapter, this);
				}
				pwDate.showAsDropDown(llName);
				break;
			}
			
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (!isRequest) {
			// Both popups use a list with id popu_lv_select, so the date popup is checked first;
			// if it is not showing, the tap came from the card popup.
			switch (parent.getId()) {
			case R.id.popu_lv_select:
				if (pwDate != null && pwDate.isShowing()) {
					pwDate.dismiss();
					// sendRequest reads strAdapter.index to pick the range code, so it must be set
					// before the request.
					strAdapter.index = position;
					strAdapter.notifyDataSetChanged();
					tvDate.setText(strText[position]);
					
					sendRequest(1, null, null);
					
				}else {
					// Moves the select flag from the previously chosen card to the tapped one,
					// then re-requests orders for it.
					cardHandler.list.get(select).select = false;
					select = position;
					cardHandler.list.get(select).select = true;
					popuAdapter.notifyDataSetChanged();
					popupWindow.dismiss();
					tvName.setText(cardHandler.list.get(select).ownerName);
					cardName = cardHandler.list.get(select).ownerName;
					sendRequest(1, null, null);
				}
				break;
			}
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		
		// Passes the owner name of the current card and the tapped order to the detail screen; it
		// is started for a result so that onActivityResult can refresh.
		Intent bind = new Intent(this, MyRegDetailActivity.class);
		for (CardModel cardModel : cardHandler.list) {
			if (cardName.equals(cardModel.ownerName)) {
				bind.putExtra("patientName", cardModel.ownerName);
				break;
			}
		}
		bind.putExtra("model", sarr.get(groupPosition).get(childPosition));
		
		startActivityForResult(bind, 0);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		return false;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads orders only when Config.refresh is set, clearing it first so one change triggers
		// one reload; the phone and userName arguments are unused for which 1.
		if (Config.refresh) {
			Config.refresh = false;
			sendRequest(1, phone, userName);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
}
