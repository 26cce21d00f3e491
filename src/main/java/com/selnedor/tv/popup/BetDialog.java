/*
 * Bottom-anchored dialog in which the logged-in user enters a stake for a chosen bet option and
 * sends it to the server. Callers set the option, the ctId and the additional flag before
 * confirming, because show() and bet() read these fields. onCreate binds the views and builds a
 * reusable confirmation AlertDialog. The bet button checks the amount against the user's gold and
 * opens that confirmation, whose positive button sends the request. A successful reply closes the
 * dialog and posts a FinishBetEvent on the default EventBus, and every dismiss() clears the input.
 */
package com.selnedor.tv.popup;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.selnedor.tv.core.AppConfig;
import com.selnedor.tv.event.FinishBetEvent;
import com.selnedor.tv.http.HttpHelper;
import com.selnedor.tv.model.BetOptionModel;
import com.selnedor.tv.model.CommonResponseModel;
import com.selnedor.tv.model.UserModel;
import com.welvivio.app.utils.StringUtils;
import com.selnedor.tv.utils.ToastHelper;
import com.norvatix.app.R;
import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.Map;

public class BetDialog extends BaseDialog {

    private TextView tvCancel;
    private TextView tvBetRule;

    /**
     * Refilled from the logged-in user on every show(), or zero when nobody is logged in; it feeds
     * only the balance label, since verifyBetAmount reads the user again.
     */
    private BigDecimal gold;
    private TextView tvGold;
    private EditText etBetAmount;
    private TextView tvBet;
    private TextView tvTitle;

    /**
     * Built once in initView and shown again for each confirmed attempt.
     */
    private AlertDialog alertDialog;

    /**
     * Picks the title and button wording in show(); the default false gives the first-bet wording.
     */
    private boolean isAdditional = false;

    /**
     * Supplies teamId and optionId to bet(), so it must be set before the user confirms.
     */
    private BetOptionModel betOption;

    private int ctId;

    public BetDialog(Context context) {
        // Uses the slide-from-bottom theme instead of the base class's default dialog theme.
        super(context, R.style.Theme_Dialog_SlideFromBottom);
    }

    public void setIsAdditional(boolean isAdditional){
        this.isAdditional = isAdditional;
    }

    public void setBetOption(BetOptionModel betOption) {
        this.betOption = betOption;
    }

    public void setCtId(int ctId) { this.ctId = ctId; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout has to be set first, because initView finds its views through findViewById.
        setContentView(R.layout.dialog_bet);
        initView();
        initData();
        setData();

        // 设置window属性
        getWindow().setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
        // With no decor padding and bottom gravity, the dialog spans the screen edge to edge.
        getWindow().getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = getWindow().getAttributes(); // 获取对话框当前的参数值
        lp.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度

        // Resizing lets the soft keyboard push the dialog up instead of covering the amount field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void show() {
        // super.show() runs onCreate on first display, so the views below exist only after this
        // call.
        super.show();

        if(isAdditional){
            tvTitle.setText("输入追加金额");
            tvBet.setText("确认追加");
        }else{
            tvTitle.setText("输入押注金额");
            tvBet.setText("确认押注");
        }

        UserModel user = appContext.getLoggedInUser();

        if(user != null){
            gold = user.getGold();
        }else{
            gold = BigDecimal.ZERO;
        }

        // The pattern drops trailing zeros and keeps at most two decimals: 12.00 shows as 12, 12.5
        // as 12.5 and 3.456 as 3.46.
        DecimalFormat df = new DecimalFormat("0.##");
        tvGold.setText("我的猴币：" + df.format(gold.doubleValue()));
    }

    @Override
    public void dismiss() {
        // Clearing after the dismiss makes every reopening start empty; the text change also runs
        // the watcher, which greys the button again.
        super.dismiss();

        resetView();
    }

    @Override
    protected void initView() {
        tvCancel = (TextView) findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        tvBetRule = (TextView) findViewById(R.id.tvBetRule);
        tvBetRule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        tvBet = (TextView) findViewById(R.id.tvBet);
        tvBet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String betAmount = etBetAmount.getText().toString();
                // The watcher only restyles the button and leaves it clickable, so the empty-input
                // check happens here.
                if(verifyBetAmount(betAmount)){
                    alertDialog.show();
                }
            }
        });

        tvGold = (TextView) findViewById(R.id.tvGold);

        etBetAmount = (EditText) findViewById(R.id.etBetAmount);
        etBetAmount.addTextChangedListener(betFormTextWatcher);

        alertDialog = new AlertDialog.Builder(mContext).setMessage(R.string.confirm_bet)
                .setPositiveButton("确认", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The request is sent only after this second confirmation.
                        bet();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        alertDialog.dismiss();
                    }
                })
                .create();
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void setData() {

    }

    @Override
    protected void resetView() {
        etBetAmount.setText("");
    }

    /**
     * Styles the bet button from the current text: white on yellow when there is input, dark grey
     * on light grey when empty.
     */
    private TextWatcher betFormTextWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            String betAmount = etBetAmount.getText().toString();
            if(StringUtils.isNotEmpty(betAmount)){
                tvBet.setTextColor(mContext.getResources().getColor(R.color.color_white));
                tvBet.setBackgroundResource(R.drawable.bg_corner_yellow);
            }else{
                tvBet.setTextColor(mContext.getResources().getColor(R.color.color_dark_gray));
                tvBet.setBackgroundResource(R.drawable.bg_corner_light_gray);
            }
        }
    };

    /**
     * Rejects empty input or a stake above the user's gold, showing a toast in each case. For
     * example, with gold 50 the input "80" compares as -1 and is refused, while "50" compares as 0
     * and passes. A missing user is refused too.
     */
    private boolean verifyBetAmount(String betAmount){
        boolean result = true;
        if(StringUtils.isEmpty(betAmount)){
            ToastHelper.toast(mContext, R.string.input_bet_amount_empty, Toast.LENGTH_SHORT);
            result = false;
        }else{
            UserModel user = appContext.getLoggedInUser();
            if(user == null || user.getGold().compareTo(new BigDecimal(betAmount)) < 0){
                ToastHelper.toast(mContext, R.string.input_bet_amount_not_enough, Toast.LENGTH_SHORT);
                result = false;
            }
        }
        return result;
    }

    /**
     * Builds the request parameters from the stored user id and token, the option's team and
     * option ids, ctId and the amount as an integer, then sends them asynchronously.
     */
    private void bet(){
        String betAmount = etBetAmount.getText().toString();
        int userId = AppConfig.getUserId(mContext);
        String userToken = AppConfig.getUserToken(mContext);
        int teamId = betOption.getTeamId();
        int optionId = betOption.getOptionId();
        int amount = Integer.valueOf(betAmount);

        Map<String, Object> params = new HashMap<String, Object>();
        params.put("uid", userId);
        params.put("token", userToken);
        params.put("ctid", ctId);
        params.put("teamId", teamId);
        params.put("optionId", optionId);
        params.put("amount", amount);

        HttpHelper.getAsync(mContext, "/quiz/bet", "https://api.example/api/quiz/bet", params, new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                CommonResponseModel response = JSONObject.parseObject(responseString, CommonResponseModel.class);
                // The server's message is shown whether or not the bet succeeded.
                ToastHelper.toast(mContext, response.getMessage(), Toast.LENGTH_SHORT);
                // Only success closes the dialog and broadcasts FinishBetEvent, so subscribers
                // refresh only after a real bet.
                if(response.isSucceed()){
                    dismiss();
                    EventBus.getDefault().post(new FinishBetEvent());
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // On a transport or HTTP failure a generic error toast appears and the dialog
                // stays open with the amount kept for another try.
                ToastHelper.toast(mContext, R.string.http_request_error, Toast.LENGTH_SHORT);
            }
        });
    }
}
