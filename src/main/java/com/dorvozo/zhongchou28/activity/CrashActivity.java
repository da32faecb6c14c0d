/*
 * Runs the withdrawal screen: it loads the user's name, bound card, banks and provinces, then
 * shows either the bound card or a card entry form depending on the card's status. Bank, province
 * and city are picked from full-screen list dialogs built by createDialog, which all share the
 * dialog, listView and listItems fields. getCityData serves two callers: it sets a default first
 * city, and it opens the city dialog when the isCityClick flag is set. On submit, checkCrash reads
 * and validates the inputs into fields, and submitCrash posts them; a success status closes the
 * screen.
 */
package com.dorvozo.zhongchou28.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dorvozo.zhongchou28.R;
import com.dorvozo.zhongchou28.bean.BaseData;
import com.dorvozo.zhongchou28.bean.City;
import com.dorvozo.zhongchou28.bean.Crash;
import com.dorvozo.zhongchou28.util.Constants;
import com.dorvozo.zhongchou28.util.FastJsonUtil;
import com.dorvozo.zhongchou28.util.HttpUtil;
import com.dorvozo.zhongchou28.util.Logger;
import com.dorvozo.zhongchou28.util.StringUtil;
import com.dorvozo.zhongchou28.util.ToastUtil;
import com.dorvozo.zhongchou28.view.LoadingDialog;
import com.dorvozo.zhongchou28.view.TitleBarView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description:提现页面<br>
 * <br> 
 */
public class CrashActivity extends BaseActivity implements View.OnClickListener {
    
    private TextView tv_card_holder; // 持卡人
    private TextView tv_bank_name; // 银行名称
    private TextView tv_province; // 开户省
    private TextView tv_city; // 开户市
    /**
     * Shows the bound card's number, filled only when the card status is "1".
     */
    private TextView tv_bank_code; 
    private EditText et_bransh_bank; // 支行名称
    private EditText et_bank_code; // 银行卡号
    private EditText et_trans_pwd; // 交易密码
    private EditText et_crash_money; // 提现钱数
    /**
     * Submit button; its click runs checkCrash and then, depending on the card state, submitCrash.
     */
    private Button bt_crash; 
    private Button bt_verify_again; // 再次认证
    
    private LinearLayout ll_bank_auth; // 银行认证区布局
    private LinearLayout ll_show_card; // 显示银行卡布局
    private LinearLayout ll_other; // 银行卡其他信息布局
    private LinearLayout ll_verify_error; // 显示银行卡认证失败信息布局
    private LinearLayout ll_verifying; // 正在认证布局
    
    private List<Crash.Bank> banks; // 银行列表
    private List<Crash.District> districts; // 省列表
    
    /**
     * Set only by a tap on the city field, so the next city response opens the picker; cleared
     * right after that dialog is shown.
     */
    private boolean isCityClick = false;
    
    /**
     * All three pickers share these fields; createDialog replaces them on every call, so they
     * always refer to the dialog opened most recently.
     */
    private Dialog dialog;
    private ListView listView;
    private List<Map<String, Object>> listItems;
    
    private String provinceID; // 开户省ID
    private String cityID; // 开户市ID
    private String bankID; // 银行ID
    
    /**
     * These four values are copied from the input fields by checkCrash each time the submit button
     * is pressed.
     */
    private String crashMoney; // 提现金额
    private String branchBankName; // 支行名称
    private String bankCode; // 银行卡号
    private String transPWD; // 交易密码
    
    /**
     * Card status from the server; the values handled here are "1" (bound), "-1" (verification
     * failed) and "-2" (being verified).
     */
    private String status; // 已绑卡状态
    /**
     * Null means the server returned no bound card, and the entry form is shown instead.
     */
    private Crash.Card cards;
    
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_crash);
	}

	@Override
	protected void initData() {
	    // The loading dialog is closed in onFinish, which runs after either success or failure.
	    final LoadingDialog loadingDialog = new LoadingDialog(this, "");
	    loadingDialog.show();
	    HttpUtil.get("http://www.app.example/weixin/index.php?s=/App/Myaccount/mention", new AsyncHttpResponseHandler(){
	        
	        @Override
            public void onSuccess(String content) {
	            super.onSuccess(content);
	            // A null body leaves the page unfilled, though the dialog is still closed.
	            if(content != null) {
	                Logger.e("提现返回信息", content);
	                Crash crash = FastJsonUtil.parseObject(content, Crash.class);
	                if(crash != null) {
	                    // A session-error URL means the user is not logged in, so the WeChat login
	                    // runs instead of filling the page.
	                    if(crash.getUrl() != null && crash.getUrl().equals(Constants.PHPSESSION_ERROR)) {
	                        loginWeChat();
	                    }else {
	                        tv_card_holder.setText(crash.getReal_name());
	                        crash.getUserWallet();
	                        cards = crash.getCards();
	                        if(cards != null) {
	                            status = cards.getStatus();
	                            // Status "1": the card is usable, so the auth form is hidden and
	                            // only the card number is shown.
	                            if(status.equals("1")) { 
	                                ll_bank_auth.setVisibility(View.VISIBLE);
	                                ll_verify_error.setVisibility(View.GONE);
	                                ll_verifying.setVisibility(View.GONE);
	                                ll_bank_auth.setVisibility(View.GONE);
	                                ll_show_card.setVisibility(View.VISIBLE);
	                                tv_bank_code.setText(cards.getCard_no());
	                            }else if(status.equals("-1")) { // 认证失败
	                                ll_other.setVisibility(View.GONE);
	                                ll_verify_error.setVisibility(View.VISIBLE);
	                                ll_verifying.setVisibility(View.GONE);
	                            }else if(status.equals("-2")) { // 正在认证
	                                ll_other.setVisibility(View.GONE);
	                                ll_verify_error.setVisibility(View.GONE);
	                                ll_verifying.setVisibility(View.VISIBLE);
	                            }
	                        }else {
	                            // No card: the divider and the card view are hidden, and the full
	                            // entry form is shown.
	                            ll_verify_error.setVisibility(View.GONE);
	                            ll_verifying.setVisibility(View.GONE);
	                            ll_bank_auth.setVisibility(View.VISIBLE);
	                            findViewById(R.id.divide_line).setVisibility(View.GONE);
	                            ll_show_card.setVisibility(View.GONE);
	                            ll_other.setVisibility(View.VISIBLE);
	                        }
	                        // The first bank is preselected so that bankID is set even if the user
	                        // never opens the bank picker.
	                        banks = crash.getBanks();
	                        if(banks != null && banks.size() > 0) {
	                            tv_bank_name.setText(banks.get(0).getBank_name());
	                            bankID = banks.get(0).getId();
	                        }
	                        districts = crash.getDistricts();
	                        // The first province is preselected and its cities are fetched; since
	                        // isCityClick is false, that response only presets the first city and
	                        // opens no dialog.
	                        if(districts != null && districts.size() > 0) {
	                            tv_province.setText(districts.get(0).getName());
	                            provinceID = districts.get(0).getId();
	                            getCityData(provinceID);
	                        }
	                    }
                    }
	            }
	        }

            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                ToastUtil.showMessage(CrashActivity.this, getString(R.string.string_net_error));
            }

            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
	    });
	}

	@Override
	protected void initView() {
	    TitleBarView titleBarView = (TitleBarView) findViewById(R.id.title_view);
	    titleBarView.setBackImageVisible(true);
	    titleBarView.setCenterTitleText(getString(R.string.string_crash));
	    titleBarView.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishActivity();
            }
        });
	    ll_other = (LinearLayout) findViewById(R.id.ll_other);
	    et_crash_money = (EditText) findViewById(R.id.et_crash_money);
	    tv_card_holder = (TextView) findViewById(R.id.tv_card_holder);
	    tv_bank_name = (TextView) findViewById(R.id.tv_bank_name);
	    tv_bank_name.setOnClickListener(this);
	    tv_province = (TextView) findViewById(R.id.tv_province);
	    tv_province.setOnClickListener(this);
	    tv_city = (TextView) findViewById(R.id.tv_city);
	    tv_city.setOnClickListener(this);
	    et_bransh_bank = (EditText) findViewById(R.id.et_bransh_bank);
	    et_bank_code = (EditText) findViewById(R.id.et_bank_code);
	    tv_bank_code = (TextView) findViewById(R.id.tv_bank_code);
	    ll_bank_auth = (LinearLayout) findViewById(R.id.ll_bank_auth);
	    ll_show_card = (LinearLayout) findViewById(R.id.ll_show_card);
	    bt_crash = (Button) findViewById(R.id.bt_crash);
	    bt_crash.setOnClickListener(this);
	    et_trans_pwd = (EditText) findViewById(R.id.et_trans_pwd);
	    ll_verify_error = (LinearLayout) findViewById(R.id.ll_verify_error);
	    bt_verify_again = (Button) findViewById(R.id.bt_verify_again);
	    bt_verify_again.setOnClickListener(this);
	    ll_verifying = (LinearLayout) findViewById(R.id.ll_verifying);
	    // Keeps the amount to at most two decimals and a sensible leading zero, for example
	    // "12.345" becomes "12.34", "." becomes "0." and "05" becomes "0". Each setText fires this
	    // watcher again, but the rewritten text passes every check, so the recursion stops after
	    // one round.
	    et_crash_money.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                 if(s.toString().contains(".")) {   
                     // Digits after the point are length - 1 - index; for "12.345" that is 6 - 1 -
                     // 2 = 3, so the text is cut to subSequence(0, 5) = "12.34".
                     if(s.length()  - 1 - s.toString().indexOf(".") > 2) {  
                         s = s.toString().subSequence(0,s.toString().indexOf(".") + 3);
                         et_crash_money.setText(s);
                         et_crash_money.setSelection(s.length());
                     }   
                 } 
                 // Only a lone "." matches; it becomes "0." with the cursor after the point.
                 if(s.toString().trim().substring(0).equals(".")) {   
                     s = "0" + s;
                     et_crash_money.setText(s);
                     et_crash_money.setSelection(2);
                 }  
                  
                 // A leading zero may only be followed by "."; "00" or "07" is reset to "0", while
                 // "0.5" is kept.
                 if(s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                      if(!s.toString().substring(1, 2).equals(".")) {
                          et_crash_money.setText(s.subSequence(0, 1));
                          et_crash_money.setSelection(1);
                          return;
                      }
                 }              
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
	}

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.tv_bank_name: // 银行
            if(banks != null && banks.size() > 0) {
                showBanksDialog();
            }
            break;
        case R.id.tv_province: // 省
            if(districts != null && districts.size() > 0) {
                showProvincesDialog();
            }
            break;
        case R.id.tv_city: // 市
            // provinceID stays null until the province list has loaded, so a tap before then does
            // nothing.
            if(provinceID != null) {
                // Sets the flag before the request so that this response opens the city picker.
                isCityClick = true;
                getCityData(provinceID);
            }
            break;
        case R.id.bt_crash: // 提现
            // checkCrash also fills crashMoney, branchBankName, bankCode and transPWD, which the
            // calls below use.
            if(checkCrash()) {
                if(cards != null) {
                    Logger.e("已经绑卡:", "钱数=="+crashMoney+"==卡号id=="+cards.getId()+"==卡号=="+cards.getCard_no());
                    // A bound card sends its own id and number, with empty bank, city and branch
                    // fields. With status "-1" the form fields are sent with no card id. Any other
                    // status, such as "-2", passes checkCrash but sends nothing here.
                    if(status.equals("1")) {
                        submitCrash(crashMoney, cards.getId(), status, "", "", "", cards.getCard_no(), transPWD);
                    }else if(status.equals("-1")) {
                        submitCrash(crashMoney, "", status, bankID, cityID, branchBankName, bankCode, transPWD);
                    }
                }else {
                    // No card at all: the card id and status are empty, and the bank, city, branch
                    // and card number come from the form.
                    Logger.e("未绑卡:", "钱数=="+crashMoney+"==卡号id=="+bankID+"==城市id=="+cityID+"==支行信息==" +branchBankName+"==卡号=="+bankCode);
                    submitCrash(crashMoney, "", "", bankID, cityID, branchBankName, bankCode, transPWD);
                }
            }
            break;
        case R.id.bt_verify_again: // 再次认证
            // Shows the entry form again after a failed verification; status stays "-1", so the
            // next submit takes the form-field path.
            ll_verify_error.setVisibility(View.GONE);
            ll_verifying.setVisibility(View.GONE);
            ll_bank_auth.setVisibility(View.VISIBLE);
            ll_show_card.setVisibility(View.GONE);
            ll_other.setVisibility(View.VISIBLE);
            break;
        default:
            break;
        }
    }
    
    /**
     * 通过省id获取市列表
     * 
     * @param provinceID
     *            省id
     */
    private void getCityData(String provinceID) {
        RequestParams params = new RequestParams();
        // The server expects the province id under the key "id".
        params.put("id", provinceID);
        HttpUtil.post("http://www.app.example/weixin/index.php?s=/Api/District/listDistrict", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                if(content != null) {
                    try {
                        // The body is a JSON array of objects with "code" and "name"; if a key is
                        // missing, a JSONException is caught and logged, and cityID keeps its old
                        // value.
                        JSONArray jsonArray = new JSONArray(content);
                        int jsonLength = jsonArray.length();
                        JSONObject jsonObject = null;
                        String cityCode = null;
                        String cityName = null;
                        City city = null;
                        List<City> cities = new ArrayList<City>();
                        for(int i = 0;i < jsonLength;i++) {
                            jsonObject = jsonArray.getJSONObject(i);
                            cityCode = jsonObject.getString("code");
                            cityName = jsonObject.getString("name");
                            city = new City(cityCode, cityName);
                            cities.add(city);
                        }
                        // The first city becomes the default, so cityID always matches the
                        // province just fetched.
                        if(cities.size() > 0) {
                            tv_city.setText(cities.get(0).getName());
                            cityID = cities.get(0).getCode(); // 默认取第0个城市的id
                        }else {
                            cityID = null; // 该省没有市，不沿用上一个省的市
                        }
                        // Province selection and the initial load call this with the flag false,
                        // so only a tap on the city field opens the picker.
                        if(isCityClick) {
                            showCityDialog(cities);
                            isCityClick = false;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(Throwable error) {
                // A failed city request shows no message and leaves tv_city and cityID unchanged.
                super.onFailure(error);
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }
        });
    }
    
    /**
     * 弹框内获取 银行列表
     */
    private void showBanksDialog() {
        // createDialog gives a fresh listItems, so rows from an earlier picker never build up.
        createDialog();
        for(int i = 0;i < banks.size();i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("bandName", banks.get(i).getBank_name());
            listItems.add(listItem);
        }
        SimpleAdapter banksAdapter = new SimpleAdapter(this, listItems, R.layout.lv_bank_or_province_item, new String[] { "bandName" }, new int[] { R.id.tv_bank_or_province });
        listView.setAdapter(banksAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes banks directly, because the rows were added in the same order
                // as the list.
                tv_bank_name.setText(banks.get(position).getBank_name());
                bankID = banks.get(position).getId(); // 获取bank的id
                dialog.dismiss();
            }
        });
    }
    
    /**
     * 弹出框显示省列表
     */
    private void showProvincesDialog() {
        createDialog();
        for(int i = 0;i < districts.size();i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("district", districts.get(i).getName());
            listItems.add(listItem);
        }
        SimpleAdapter provincesAdapter = new SimpleAdapter(this, listItems, R.layout.lv_bank_or_province_item, new String[] { "district" }, new int[] { R.id.tv_bank_or_province });
        listView.setAdapter(provincesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_province.setText(districts.get(position).getName());
                provinceID = districts.get(position).getId(); // 获取省id
                dialog.dismiss();
                // The city text is cleared right away; cityID keeps the previous province's city
                // until the new response replaces it or sets it to null.
                tv_city.setText("");
                getCityData(provinceID);
            }
        });
    }
    
    /**
     * 弹出框显示市列表
     */
    private void showCityDialog(final List<City> cities) {
        // cities is final so the click listener can index the same list that built the rows.
        createDialog();
        for(int i = 0;i < cities.size();i++) {
            Map<String, Object> listItem = new HashMap<String, Object>();
            listItem.put("city", cities.get(i).getName());
            listItems.add(listItem);
        }
        SimpleAdapter citiesAdapter = new SimpleAdapter(this, listItems, R.layout.lv_bank_or_province_item, new String[] { "city" }, new int[] { R.id.tv_bank_or_province });
        listView.setAdapter(citiesAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                tv_city.setText(cities.get(position).getName());
                cityID = cities.get(position).getCode();
                dialog.dismiss();
            }
        });
    }
    
    /**
     * 创建列表弹出框
     */
    private void createDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.layout_banks_or_province, null);
        dialog = new Dialog(this, R.style.dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.show();
        // With cancel turned off, a touch outside does not close the dialog; the Back key still
        // closes it through the key listener below.
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    dialog.dismiss();
                }
                return false;
            }
        });
        Window window=dialog.getWindow();
        // The picker fills the whole screen; the content view is set after show.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(view);
        listView = (ListView) view.findViewById(R.id.lv_bank_or_province);
        listItems = new ArrayList<Map<String, Object>>();
    }
    
    /**
     * 检查提现信息
     * 
     * @return 信息是否完整有效
     */
    private boolean checkCrash() {
        // Checks run in order and stop at the first failure, which shows a toast and returns
        // false.
        boolean flag = false;
        crashMoney = et_crash_money.getText().toString();
        branchBankName = et_bransh_bank.getText().toString();
        bankCode = et_bank_code.getText().toString();
        transPWD = et_trans_pwd.getText().toString();
        if(StringUtil.isNullOrEmpty(crashMoney)) {
            ToastUtil.showMessage(this, "请输入提现金额");
        }else if(Float.valueOf(crashMoney) > 50000) {
            ToastUtil.showMessage(this, "单笔提现最高5万元");
        }else if(Double.valueOf(crashMoney) < 100) {
            ToastUtil.showMessage(this, "提现金额最少100元");
        }else if(StringUtil.isNullOrEmpty(transPWD)) {
            ToastUtil.showMessage(this, "请输入交易密码");
        }else { // 通过判断是否绑定银行卡
            // A bound card whose status is not "-1" skips the branch and card-number checks; a
            // failed card ("-1") must fill them in again, just like no card.
            if(cards != null && !status.equals("-1")) { // 银行卡已绑定（认证失败的卡要重新填写）
                flag = true;
            }else { // 银行卡没绑定
                if(StringUtil.isNullOrEmpty(branchBankName)) {
                    ToastUtil.showMessage(this, "请输入支行名称");
                }else if(StringUtil.isNullOrEmpty(bankCode)) {
                    ToastUtil.showMessage(this, "请输入银行卡号");
                }else {
                    flag = true;
                }
            }
        }
        return flag;
    }
    
    /**
     * 提交提现信息
     * 
     * @param amount 提现钱数
     * @param bound_card_id 银行卡id
     * @param bank_card_status 已绑卡状态
     * @param bank_id 银行id
     * @param location 城市id
     * @param branch_name 支行名称
     * @param card_no 银行卡号
     * @param trade_password 交易密码
     */
    private void submitCrash(String amount, String bound_card_id, String bank_card_status, String bank_id, String location, String branch_name, String card_no, String trade_password) {
        final LoadingDialog loadingDialog = new LoadingDialog(this, getString(R.string.string_submiting));
        loadingDialog.show();
        RequestParams params = new RequestParams();
        // All eight keys are always sent; the fields a path does not use are sent as empty
        // strings.
        params.put("amount", amount);
        params.put("bound_card_id", bound_card_id);
        params.put("bank_card_status", bank_card_status);
        params.put("bank_id", bank_id);
        params.put("location", location);
        params.put("branch_name", branch_name);
        params.put("card_no", card_no);
        params.put("trade_password", trade_password);
        HttpUtil.post("https://www.app.example/weixin/index.php?s=/App/Myaccount/mention", params, new AsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(String content) {
                super.onSuccess(content);
                Logger.e("审核返回-->", content);
                if(content != null) {
                    BaseData baseData = FastJsonUtil.parseObject(content, BaseData.class);
                    if(baseData != null) {
                        // This local status is the server's result code and hides the card status
                        // field.
                        String status = baseData.getStatus();
                        String info = baseData.getInfo();
                        ToastUtil.showMessage(CrashActivity.this, info);
                        // On "1" the screen closes after the toast; any other status shows the
                        // server's message and keeps the form.
                        if(status.equals("1")) {
                            finishActivity();
                        }
                    }
                }
            }
            
            @Override
            public void onFailure(Throwable error) {
                super.onFailure(error);
                ToastUtil.showMessage(CrashActivity.this, getString(R.string.string_net_error));
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
                loadingDialog.dismiss();
            }
        });
    }
}
