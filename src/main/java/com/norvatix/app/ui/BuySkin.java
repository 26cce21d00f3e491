/*
 * Shows a small confirmation page whose text and button action depend on the "mode" intent extra:
 * buy a theme, top up gold, try, or delete a message. handleIntent checks the extras. Modes other
 * than 4 need a serializable "theme", and mode 4 needs a "message". initView sets the title and
 * button text for the mode. The confirm button posts a SkinBuyEvent, opens Setting_Gold or posts
 * the MyMessage over EventBus, then closes. Tapping the cover outside the dialog body also closes
 * it.
 */
package com.norvatix.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvatix.app.R;
import com.norvatix.app.bean.MyMessage;
import com.norvatix.app.bean.Theme;
import com.norvatix.app.core.AppContext;
import com.norvatix.event.SkinBuyEvent;

import de.greenrobot.event.EventBus;

public class BuySkin extends BaseFragmentActivity {
	public final static int MODE_BUY = 1;
	public final static int MODE_NOGOLD = 2;
	public final static int MODE_TRY = 3;
	public final static int MODE_DELETEMESSAGE = 4;
	private static final String TAG = "BuySkin";
	private AppContext appContext;
	private View rootView;
	private FrameLayout buySkinCover;
	private RelativeLayout buySkinContainer;
	private Theme theme;
	private MyMessage message;
	/**
	 * -1 means no mode; handleIntent copies the "mode" extra here and keeps -1 when it is absent.
	 */
	private int buyMode = -1;
	private TextView mBuyTitle;
	private Button mSureButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appContext = (AppContext) getApplicationContext();
		handleIntent(getIntent());
		rootView = getLayoutInflater().inflate(R.layout.page_buyskin, null);
		setContentView(rootView);
		initView();
	}

	public void handleIntent(Intent intent) {
		buyMode = intent.getIntExtra("mode", -1);
		if (buyMode == -1) {
			Log.e(TAG, "参数错误");
			finish();
		} else if (buyMode != 4) {
			theme = (Theme) intent.getSerializableExtra("theme");
			if (theme == null) {
				Log.e(TAG, "启动购买皮肤界面参数错误");
				finish();
			}
		} else {
			message = (MyMessage) intent.getSerializableExtra("message");
			if (message == null) {
				Log.e(TAG, "删除消息参数错误");
				finish();
			}
		}

	}

	public void initView() {
		buySkinCover = (FrameLayout) findViewById(R.id.buyskin_cover);
		buySkinContainer = (RelativeLayout) findViewById(R.id.buyskin_container);
		mBuyTitle = (TextView) findViewById(R.id.buyskin_title);
		mSureButton = (Button) findViewById(R.id.buyskin_btn);

		mSureButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (buyMode == MODE_BUY) {// buy
					SkinBuyEvent skinBuyEvent = new SkinBuyEvent();
					skinBuyEvent.setBuy(true);
					// The "pos" extra is read again from the launching intent at click time and is
					// -1 when it is absent.
					skinBuyEvent.setPos(getIntent().getIntExtra("pos", -1));
					EventBus.getDefault().post(skinBuyEvent);
				} else if (buyMode == MODE_NOGOLD) {
					Intent intent = new Intent(BuySkin.this, Setting_Gold.class);
					startActivity(intent);
				} else if (buyMode == MODE_DELETEMESSAGE) {
					// The MyMessage from the intent is posted as is, and its subscribers carry out
					// the deletion.
					EventBus.getDefault().post(message);
				}

				// This runs in every mode, so in MODE_TRY the button only closes the page.
				BuySkin.this.finish();
			}
		});
		buySkinCover.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				BuySkin.this.finish();
			}
		});
		// The empty listener makes the dialog body consume taps, so tapping it doesn't close the
		// page the way the cover does.
		buySkinContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			}
		});
		switch (buyMode) {
		case MODE_BUY: {
			// The price is shown as given, so a theme priced 50 shows 50 in the title.
			mBuyTitle.setText("购买此主题需要消耗" + theme.getPrice() + "金币");
			mSureButton.setText("确认购买");
			break;
		}
		case MODE_NOGOLD: {
			mBuyTitle.setText("你的金币余额不足以购买此主题，请先充值。");
			mSureButton.setText("去充值");
			break;
		}
		// MODE_TRY keeps the title and button text from the layout.
		case MODE_TRY: {
			break;
		}
		case MODE_DELETEMESSAGE: {
			mBuyTitle.setText("确定删除这条消息？");
			mSureButton.setText("确定");
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void changeSkin() {

	}

	@Override
	protected void changeColor() {

	}

}
