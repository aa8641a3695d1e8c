/*
 * Builds a three-button operation panel whose labels and click handling depend on the mode given
 * at construction. In home-dial mode each button shares Common.SNSshareText through one of three
 * social services. In language-select mode each button toggles a red-marked language and rewrites
 * the shared Common.prefix. In star-dial mode the second button opens a top-up panel and the third
 * asks the word server, on a background task, to bind the stored email, then passes the numeric
 * result to bangdingDialog. The tag "yes" on a button carries the language selection between the
 * constructor, onClick and getPrefix.
 */
package com.zaltara.view;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zaltara.base.Common;
import com.zaltara.service.SingletonService;
import com.zaltara.ui.R;
import com.zaltara.util.DataHelper;
import com.mobclick.android.MobclickAgent;
import com.umeng.api.sns.UMSnsService;
import com.cysavik.wordserver.service.MatchWordService;
import com.cysavik.wordserver.util.BindStatus;

import java.util.ArrayList;

public class OpMenu implements View.OnClickListener {

	String tag = "OpMenu";
	Context context = null;
	/**
	 * The top-up panel view and its dialog; both are replaced each time the second button is
	 * pressed in star-dial mode.
	 */
	View opView = null;
	Dialog opDialog = null;
	/**
	 * These four fields are reassigned by every call to bangdingDialog, so the listeners of any
	 * open bind dialog read and write the views of the most recently inflated one.
	 */
	private EditText mail = null;
	private TextView upper_tips = null;
	private TextView lower_tips = null;
	private Button spinner = null;

	/**
	 * Inflates the panel, registers this object as the click listener of all three buttons, then
	 * sets labels by mode. An unknown mode leaves the buttons as inflated and only logs a warning,
	 * and onClick matches no branch for it, so clicks then do nothing.
	 */
	public OpMenu(int mode,Context context) {
		this.mode = mode;
		this.context=context;
		mView = LayoutInflater.from(context).inflate(R.layout.star_op_dial, null);
		first = (Button) mView.findViewById(R.id.tong);
		second= (Button) mView.findViewById(R.id.chong);
		third= (Button) mView.findViewById(R.id.bang);

		first.setOnClickListener(this);
		second.setOnClickListener(this);
		third.setOnClickListener(this);

		//设置按键的显示内容
		if (mode==Common.opHomeDial || mode==Common.opSelectLanguage) {
			first.setText("");
			second.setText("");
			third.setText("");
			first.setTextColor(Color.BLACK);
			second.setTextColor(Color.BLACK);
			third.setTextColor(Color.BLACK);
			if(mode==Common.opHomeDial){
				first.setBackgroundResource(R.drawable.sinaweibo);
				second.setBackgroundResource(R.drawable.qqweibo);
				third.setBackgroundResource(R.drawable.renren);
			}else if(mode==Common.opSelectLanguage){
				first.setText(context.getString(R.string.lan_chinese));
				second.setText(context.getString(R.string.lan_japanese));
				third.setText(context.getString(R.string.lan_english));
				//选择已有的语言
				if("".equals(Common.prefix)) Common.prefix="zh-ja-en";
				// With limit 3 any fourth code stays joined to the third piece; for example
				// "zh-ja-en-fr" yields "en-fr", which matches no branch, so English is not marked.
				String[] pre=Common.prefix.split("-",3);
				for(int j=0;j<pre.length;j++){
					if("zh".equals(pre[j])){
						first.setTextColor(Color.RED);
						first.setTag("yes");
					}else if("ja".equals(pre[j])){
						second.setTextColor(Color.RED);
						second.setTag("yes");
					}else if("en".equals(pre[j])){
						third.setTextColor(Color.RED);
						third.setTag("yes");
					}
				}
			}
		} else if (mode==Common.opStarDial) {
			first.setText("同");
			second.setText("充");
			third.setText("绑");		
		} else Log.w(tag, "the mode is not right!");
	}

	/**
	 * Fixed at construction and consulted both for labels and for the click dispatch.
	 */
	int mode;
	View mView;
	Button first, second, third;
	/**
	 * The caller attaches the returned view itself; the listeners were already registered in the
	 * constructor.
	 */
	public View getView() {
		return mView;
	}
	
	//获取prefix字符串
	private String getPrefix(){
		String tag="getPrefix";
		String prefix="";
		if("yes".equals(first.getTag())){
			if(!"".equals(prefix)) prefix+="-";
			prefix+="zh";
		}
		if("yes".equals(second.getTag())){
			if(!"".equals(prefix)) prefix+="-";
			prefix+="ja";
		}
		if("yes".equals(third.getTag())){
			if(!"".equals(prefix)) prefix+="-";
			prefix+="en";
		}
		Log.d(tag, "prefix :"+prefix);
		return prefix;
	}
	
	@Override
	public void onClick(View view) {
		if (view instanceof Button) {
			switch (view.getId()) {
			case R.id.tong:
				if (mode==Common.opHomeDial) {
					Log.i(tag, "zhong");
					UMSnsService.shareToSina(context, Common.SNSshareText, null);
				} else if (mode==Common.opSelectLanguage) {
					// A tagged button is cleared to black with an empty tag, otherwise it turns
					// red and gets "yes". The prefix is then recomputed from all three tags, so
					// Common.prefix always matches what is shown. Clearing every button stores "",
					// which the constructor later reads as all three languages.
					if("yes".equals(first.getTag())){
						first.setTextColor(Color.BLACK);
						first.setTag("");
					}else{
						first.setTextColor(Color.RED);
						first.setTag("yes");
					}
					Common.prefix=getPrefix();
				} else if (mode==Common.opStarDial) {
					Log.i(tag, "tong");
				}
				break;
			case R.id.chong:
				if (mode==Common.opHomeDial) {
					UMSnsService.shareToTenc(context, Common.SNSshareText, null);
				} else if (mode==Common.opSelectLanguage) {
					if("yes".equals(second.getTag())){
						second.setTextColor(Color.BLACK);
						second.setTag("");
					}else{
						second.setTextColor(Color.RED);
						second.setTag("yes");
					}
					Common.prefix=getPrefix();
				} else if (mode==Common.opStarDial) {
					Log.i(tag, "chong");
					// The panel is built with Common.opStarDial and Common.second as its two int
					// arguments.
					chongzhi chong = new chongzhi(Common.opStarDial, Common.second);
					opView = chong.getView();
					if (opView!=null) {
						// Both dialog buttons have empty handlers, so either one only closes the
						// dialog.
						opDialog = new AlertDialog.Builder(context).setView(opView).setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).setNegativeButton(context.getString(R.string.no), new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {

							}
						}).create();
						opDialog.show();
					}
				}
				break;
			case R.id.bang:
				if (mode==Common.opHomeDial) {
					Log.i(tag, "ying");
					UMSnsService.shareToRenr(context, Common.SNSshareText, null);
				} else if (mode==Common.opSelectLanguage) {
					if("yes".equals(third.getTag())){
						third.setTextColor(Color.BLACK);
						third.setTag("");
					}else{
						third.setTextColor(Color.RED);
						third.setTag("yes");
					}
					Common.prefix=getPrefix();
				} else if (mode==Common.opStarDial) {
					Log.i(tag, "bang");
					// The network check comes first so that no background task starts while
					// offline; the break after the alert leaves the switch.
					if(!DataHelper.isNetworkAvailable(context)){
						//如果网络不可用
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setTitle(context.getString(R.string.netstatus)).setMessage(context.getString(R.string.netfail)).setPositiveButton(context.getString(R.string.OK), null).show();
						break;
					}
					// bind: the server is asked on a background task, and the dialog is shown on
					// the UI thread once it answers
					new AsyncTask<Void, Void, Integer>() {
						// Written in doInBackground and read in onPostExecute; AsyncTask runs the
						// second only after the first has returned.
						String myemail;

						@Override
						protected Integer doInBackground(Void... params) {
							MatchWordService service = SingletonService.getService(context.getClassLoader());
							SharedPreferences setting = context.getSharedPreferences("perference", Context.MODE_PRIVATE);
							myemail = setting.getString("myemail", "");
							Log.w(tag, "myemail = "+myemail + " imei="+Common.IMEI);
							BindStatus bindStatus;
							// Result encoding passed to bangdingDialog: 0 for no stored email, a
							// thrown exception or FAIL; 1 for SUCCESS; 2 for BINDED. Any other
							// BindStatus value leaves 0.
							int status=0;
							if (!"".equalsIgnoreCase(myemail)) {
								try {
									// The third argument joins the market name and the app version
									// into one string.
									bindStatus = service.bindAccount(myemail, Common.IMEI,Common.marketname+Common.apkversion);
								} catch (Exception e1) {
									bindStatus = BindStatus.FAIL;
								}
								if (bindStatus == BindStatus.FAIL) {
									status = 0;
								} else if (bindStatus == BindStatus.SUCCESS) {
									status = 1;
								} else if (bindStatus == BindStatus.BINDED) {
									status = 2;
								}
							} else {
								status = 0;
							}
							return status;
						}

						@Override
						protected void onPostExecute(Integer status) {
							// onPostExecute runs on the UI thread, which is where the dialog has
							// to be built.
							bangdingDialog(status,myemail);
						}
					}.execute();
				}
				break;
			}
		}
	}

	
	//绑定用的dialog
	private void bangdingDialog(final int status,final String myemail) {
		MobclickAgent.onEvent(context, "activate", String.valueOf(status));
		View mView = LayoutInflater.from(context).inflate(R.layout.bangding, null);
		mail = (EditText) mView.findViewById(R.id.email);
		spinner = (Button) mView.findViewById(R.id.spinner);
		upper_tips = (TextView) mView.findViewById(R.id.pop_tips1);
		lower_tips = (TextView) mView.findViewById(R.id.pop_tips2);
		// 1、创建一个AccountManager对象
		AccountManager accountManager = AccountManager.get(context);

		// 获取所有账户
		Account[] accounts = accountManager.getAccounts();
		// Slot 0 holds the stored email, which can be empty, and device accounts follow in order;
		// for example stored "x" with accounts a and b gives [x, a, b].
		final String[] emailNames = new String[accounts.length + 1];
		int i = 0;
		emailNames[0] = myemail;
		for (Account account : accounts) {
			i++;
			emailNames[i] = account.name;
			Log.i("--Get Account name--", account.name);
			Log.i("--Get Account type--", account.type);
		}

		spinner.setOnClickListener(new View.OnClickListener() {

					// Kept as a field of this one listener, so the last choice survives reopening
					// the chooser; it starts at 0, the stored email.
					int selectMode = 0;
					@Override
					public void onClick(View v) {

						Dialog SelectDialog = new AlertDialog.Builder(context)
								.setIcon(android.R.drawable.btn_star).setTitle("选择")
								.setSingleChoiceItems(emailNames, selectMode,
										new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialog, int item) {
												// Choosing a row only records its index; the email
												// field changes only when the positive button is
												// pressed.
												selectMode = item;
											}
										})
								.setPositiveButton("是", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {
										// The switch only logs the chosen index; indexes above 4
										// log an error but are still applied below.
										switch (selectMode) {
										case 0:
											Log.i(tag, "num=0");
										break;
										case 1:
											Log.i(tag, "num=1");
										break;
										case 2:
											Log.i(tag, "num=2");
										break;
										case 3:
											Log.i(tag, "num=3");
										break;
										case 4:
											Log.i(tag, "num=4");
										break;
										default:
											Log.e(tag, "Unknown status!");
											break;
										}
										// Copies the chosen entry into the email field; choosing
										// slot 0 with no stored email puts in an empty string.
										mail.setText(emailNames[selectMode]);
									}

								}).setNegativeButton("否", new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog, int which) {

									}
								}).create();
						SelectDialog.show();
					}
				});

		// 设置界面
		if (status == 0) {
			upper_tips.setText(context.getString(R.string.input_address));
			lower_tips.setText("");
			spinner.setVisibility(View.INVISIBLE);
		} else if (status == 1) {
			upper_tips.setText(context.getString(R.string.bind_success));
			mail.setText(myemail);
			lower_tips.setText("");
		} else if (status == 2) {
			upper_tips.setText(context.getString(R.string.activate_success));
			mail.setVisibility(View.GONE);
			lower_tips.setText(myemail);
		}

		Dialog opDial = new AlertDialog.Builder(context).setView(mView).setPositiveButton(context.getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface arg0, int arg1) {
				String email = mail.getText().toString();
				//如果输入信息未发生改变，不需要连接服务器
				if (status == 0 || (status == 1 && !myemail.equalsIgnoreCase(email))) {
					if (!emailCheck(email)) {
						AlertDialog.Builder builder = new AlertDialog.Builder(context);
						builder.setMessage(context.getString(R.string.format_error)).setPositiveButton(context.getString(R.string.yes), null).create().show();
					} else {
						Log.i(tag, "email:"+email + "imei:"+Common.IMEI);

						try {
							MatchWordService service = SingletonService.getService(context.getClassLoader());
							BindStatus ret = service.bindAccount(email, Common.IMEI,Common.marketname+Common.apkversion);

							if (ret == BindStatus.SUCCESS) {
								SharedPreferences sharedPreferences = context.getSharedPreferences("perference", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = sharedPreferences.edit();
								// SUCCESS and BINDED store the address. Failures leave the stored
								// value as it was.
								editor.putString("myemail", email); // 值与键成对存在，键不能省;采用新值覆盖旧值的方式，而不是追加
								editor.commit();

								Toast viewToast = Toast.makeText(context, context.getString(R.string.regist_success), Toast.LENGTH_LONG);
								viewToast.setGravity(Gravity.CENTER, 0, 0);
								viewToast.show();
							} else if (ret == BindStatus.BINDED) {
								// BINDED stores the address as well, like SUCCESS, but shows a
								// different toast.
								context.getSharedPreferences("perference", Context.MODE_PRIVATE).edit().putString("myemail", email).commit();
								Toast viewToast = Toast.makeText(context, context.getString(R.string.bind_account_success), Toast.LENGTH_LONG);
								viewToast.setGravity(Gravity.CENTER, 0, 0);
								viewToast.show();
							} else {
								Toast viewToast = Toast.makeText(context, context.getString(R.string.bind_account_fail), Toast.LENGTH_LONG);
								viewToast.setGravity(Gravity.CENTER, 0, 0);
								viewToast.show();
							}
						} catch (Exception e) {
							e.printStackTrace();
							Toast viewToast = Toast.makeText(context, context.getString(R.string.system_error), Toast.LENGTH_LONG);
							viewToast.setGravity(Gravity.CENTER, 0, 0);
							viewToast.show();
						}
					}
				} else {
					Log.i(tag, "there is no need to connect to server");
				}
			}
			
			// Accepts any non-null string containing "@" anywhere except the first position; for
			// example "a@" passes and "@a" fails.
			private boolean emailCheck(String email){
				boolean ret = false;
				if (email!=null && email.contains("@") && email.indexOf("@") > 0 && email.indexOf("@") < email.length()) {
					ret = true;
				}
				return ret;
			}
		}).setNegativeButton(context.getString(R.string.no), null).create();
		opDial.show();
	}

	/**
	 * Inflates the bind layout and finds its email field; getText always returns "" and clicks do
	 * nothing.
	 */
	public class bangding implements View.OnClickListener {
		View mView = null;
		EditText mail = null;

		public bangding(int direct, int num) {
			mView = LayoutInflater.from(context).inflate(R.layout.bangding, null);
			mail = (EditText) mView.findViewById(R.id.email);
		}

		@Override
		public void onClick(View arg0) {
		}

		public String getText() {
			return "";
		}

		public View getView() {
			return mView;
		}

	}

	/**
	 * Builds the top-up panel: a fixed sample address shown in parentheses, a hint text and a
	 * spinner of three card amounts, with the submit button hidden.
	 */
	public class chongzhi implements View.OnClickListener {
		View mView = null;
		TextView email=null;
		Spinner spinner=null;
		Button submit=null;
		TextView tips=null;
		String emailAddress="";
		String imei="";
		ArrayList<String> list = null;
		ArrayAdapter<String> typeListAdapter = null;
		
		int direct, num;
		public chongzhi(int direct, int num) {
			this.direct = direct;
			this.num = num;
			mView = LayoutInflater.from(context).inflate(R.layout.chongzhi, null);
			
			email=(TextView) mView.findViewById(R.id.email);
			spinner=(Spinner) mView.findViewById(R.id.spinner);
			submit=(Button) mView.findViewById(R.id.submit);
			submit.setVisibility(View.GONE);
			tips=(TextView) mView.findViewById(R.id.tips);
			
			Log.i(tag, "chong....");
			String e_mail="user@mail.example";
			email.setText("("+e_mail+")");
			tips.setText("请先绑定邮件地址！");
			submit.setText("购买");

			// The field initializer has already set list to null, so the first branch runs
			// whenever the constructor does.
			if( list==null ){
				list = new ArrayList<String>();
			} else {
				list.removeAll(list);
			}
			list.add("10元学习卡");
			list.add("20元学习卡");
			list.add("30元学习卡");
			typeListAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, list);
			typeListAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			spinner.setAdapter(typeListAdapter);
			// emailAddress receives the label text of the selected card, and is reset to "" when
			// nothing is selected.
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					int position = spinner.getSelectedItemPosition();
					emailAddress=spinner.getSelectedItem().toString();
					Log.i(tag, "position="+position);
				}
				
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {
					emailAddress="";
				}
			});

			// Runs only if the submit button is made visible again. It clears imei and
			// emailAddress before the service call, so the call always sends two empty strings.
			submit.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View paramView) {
					imei="";
					emailAddress="";
					Log.i(tag, "submit button is click....");
					MatchWordService service = SingletonService.getService(context.getClassLoader());
					BindStatus ret = service.bindAccount(imei, emailAddress,Common.marketname+Common.apkversion);

					try {
						// Outcomes are compared by their getStatus values; BINDED and every other
						// result show the same failure toast.
						if (ret.getStatus() == BindStatus.SUCCESS.getStatus()) {
							Toast viewToast = Toast.makeText(context, context.getString(R.string.bind_account_success), Toast.LENGTH_LONG);
							viewToast.setGravity(Gravity.CENTER, 0, 0);
							viewToast.show();
						} else if (ret.getStatus() == BindStatus.BINDED.getStatus()) {
							Toast viewToast = Toast.makeText(context, context.getString(R.string.bind_account_fail), Toast.LENGTH_LONG);
							viewToast.setGravity(Gravity.CENTER, 0, 0);
							viewToast.show();
						} else {
							Toast viewToast = Toast.makeText(context, context.getString(R.string.bind_account_fail), Toast.LENGTH_LONG);
							viewToast.setGravity(Gravity.CENTER, 0, 0);
							viewToast.show();
						}

					} catch (Exception e) {
						e.printStackTrace();
						Toast viewToast = Toast.makeText(context, context.getString(R.string.bind_account_fail), Toast.LENGTH_LONG);
						viewToast.setGravity(Gravity.CENTER, 0, 0);
						viewToast.show();
					}					
				}
				
			});
		}

		@Override
		public void onClick(View paramView) {
			
			
		}

		public View getView() {
			return mView;
		}

	}
}
