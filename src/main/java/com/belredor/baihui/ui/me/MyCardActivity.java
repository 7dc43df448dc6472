/*
 * Lists the user's visit cards and either returns a chosen card or opens its detail. onCreate
 * reads from and cardId from the intent, binds the adapter straight to cardHandler.list and sends
 * a GetCardsList002 request keyed by the stored phone and userName. Each reply clears and reparses
 * that shared list, then marks the card matching cardId as selected. With from equal to 1 the
 * screen acts as a picker: tapping a card, or a successful add, sets RESULT_OK and finishes.
 * Otherwise a tap opens the detail screen and a successful add reloads the list.
 */
package com.belredor.baihui.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belredor.baihui.R;
import com.belredor.baihui.common.BaseActivity;
import com.belredor.baihui.config.Config;
import com.belredor.baihui.handler.CardHandler;
import com.belredor.baihui.model.CardModel;
import com.belredor.baihui.soap.AjaxCallBack;
import com.belredor.baihui.soap.SoapRequest;
import com.belredor.baihui.soap.SoapResult;
import com.belredor.baihui.utils.ParseXML;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.ksoap2.serialization.SoapObject;
import org.xml.sax.SAXException;

// 就诊人管理；from=1 时选择就诊人并返回
public class MyCardActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private String methodName = "getAppMesssage";
	private String cardMethod = "GetCardsList002";
	private CardHandler cardHandler = new CardHandler();
	private MyCardSelectAdapter adapter;
	private int from;
	private String cardId;
	/**
	 * True between sending a request and receiving its reply or failure; while it is set, the add
	 * button is ignored.
	 */
	private boolean isRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addContentView(R.layout.my_fee_detail_activity);
		tvTitle.setText("就诊人管理");
		from = getIntent().getIntExtra("from", 0);
		cardId = getIntent().getStringExtra("cardId");
		TextView tvRight = (TextView) findViewById(R.id.title_view_tv_right);
		tvRight.setText("添加");
		tvRight.setOnClickListener(this);
		ListView lv = (ListView) findViewById(R.id.common_lv);
		// Adapter and handler share one list, so parsing into cardHandler changes what the
		// ListView shows.
		adapter = new MyCardSelectAdapter(activity, cardHandler.list);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		sendRequest();
	}

	private void sendRequest() {
		SoapObject soapObject = new SoapObject(Config.namesPace, methodName);
		soapObject.addProperty("message", cardHandler.buildXML(cardMethod, sp.getStringData("phone", ""),
				sp.getStringData("userName", "")));
		isRequest = true;
		showLoading();
		SoapRequest.sq.sendSoapRequest(soapObject, Config.namesPace + methodName, new AjaxCallBack<SoapResult>() {

			@Override
			public void onSuccess(SoapResult response) {
				dismissLoading();
				isRequest = false;
				if (response.object == null || response.object.getPropertyCount() == 0) {
					Toast.makeText(activity, "暂无数据", Toast.LENGTH_SHORT).show();
					return;
				}
				cardHandler.list.clear();
				try {
					ParseXML.parse(response.object.getPropertyAsString(0), cardHandler);
				} catch (ParserConfigurationException e) {
					e.printStackTrace();
				} catch (SAXException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if ("0".equals(cardHandler.baseModel.returnCode)) {
					for (CardModel m : cardHandler.list) {
						// Only a card whose id equals the passed cardId is highlighted; with no
						// cardId extra none is. Example: cardId "A" sets card "A" to true and
						// every other card to false.
						m.select = m.cardId != null && m.cardId.equals(cardId);
					}
				} else {
					Toast.makeText(activity, cardHandler.baseModel.returnMsg, Toast.LENGTH_SHORT).show();
				}
				// Notified in both branches because the list was already cleared before parsing.
				adapter.notifyDataSetChanged();
			}

			@Override
			public void onFailure(int which, Throwable throwable) {
				dismissLoading();
				isRequest = false;
				Toast.makeText(activity, "网络有误", Toast.LENGTH_SHORT).show();
			}
		}, 0);
	}

	@Override
	public void onClick(View v) {
		if (!isRequest) {
			switch (v.getId()) {
			case R.id.title_view_tv_right:
				Intent add = new Intent(this, MyCardAddActivity.class);
				// Passing from on lets onActivityResult forward the add screen's result when in
				// picker mode.
				add.putExtra("from", from);
				startActivityForResult(add, 0);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				break;
			}
		}
		// super runs for every click, even while a request is pending.
		super.onClick(v);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		CardModel model = cardHandler.list.get(position);
		if (from == 1) {
			Intent in = new Intent();
			in.putExtra("cardId", model.cardId);
			in.putExtra("name", model.ownerName);
			in.putExtra("cardType", model.cardType);
			setResult(RESULT_OK, in);
			doFinish();
		} else {
			Intent detail = new Intent(this, MyCardDetailActivity.class);
			detail.putExtra("model", model);
			startActivity(detail);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			if (from == 1) {
				// In picker mode the add screen's own result intent is handed back to this
				// screen's caller.
				setResult(RESULT_OK, data);
				doFinish();
			} else {
				// After a successful add outside picker mode, the list is fetched again.
				sendRequest();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
