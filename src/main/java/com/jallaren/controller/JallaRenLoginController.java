/*
 * Runs the account flows behind the login screens: captcha image, random account, email code,
 * password change, registration, guest login, real-name verification and username/password login.
 * Each flow sends one JallaRenHttpsApi request and maps its JSON answer to a callback. Account,
 * password and login requests carry a sign: the app secret followed by key/value pairs, hashed
 * with JallaRenMD5. Every login path ends in the same chain. getTokenByCode trades a login code
 * for a token, then getUserInfoByToken fetches the profile, fills the shared JallaRenStatus and
 * fires the success callback. Failure codes mark the stage: "-1" local checks, "-2" first request,
 * "-3" token exchange, "-4" profile fetch.
 */
package com.jallaren.controller;

import com.gartavia.ctrls.JuHeAdjustCtrl;
import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.jallaren.imp.JallaRenExtendsApi;
import com.jallaren.imp.JallaRenSDKImp;
import com.jallaren.interfaces.JallaRenCommonCallBack;
import com.jallaren.interfaces.JallaRenHttpsResult;
import com.jallaren.interfaces.JallaRenPhotoListener;
import com.jallaren.interfaces.JallaRenRegisterCallBack;
import com.jallaren.interfaces.JallaRenStrCallBack;
import com.jallaren.model.JallaRenStatus;
import com.jallaren.tools.JallaRenAppInfo;
import com.jallaren.tools.JallaRenDeviceInfo;
import com.jallaren.tools.JallaRenHttpsApi;
import com.jallaren.tools.JallaRenMD5;
import com.jallaren.tools.JallaRenPicTool;
import com.jallaren.tools.JallaRenRes;
import com.jallaren.tools.JallaRenToast;
import com.jallaren.tools.JallaRenUtils;
import com.jallaren.tools.JallaRenXmlTools;
import com.jallaren.views.JallaRenLoginToast;
import com.jallaren.views.JallaRenYueNanSmrzView;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class JallaRenLoginController {
	/**
	 * Public and static, so other classes can read this shared instance directly; instance()
	 * creates it on first use.
	 */
	public static JallaRenLoginController loginController = null;

	/**
	 * Holds the last activity passed to most entry methods; the network callbacks below use their
	 * own ac parameter, not this field.
	 */
	private Activity ac;
	/**
	 * Stored by startQuickLogin; the guest login chain itself passes the callback argument along
	 * directly.
	 */
	private JallaRenCommonCallBack touristCommonCallBack; 	// 游客登录回调

	/**
	 * These three are overwritten on each successful quick-login response, before the isNew check,
	 * so they hold the most recent guest account.
	 */
	String touristUserName;		// 游客登录的用户名
	String touristPassWord;		// 游客登录的密码
	String touristCode;			// 游客登录的登录凭证

	/**
	 * Replaced on every getPicCodeCtrl call and read by both email registration methods, so
	 * registration sends the uuid of the latest captcha request.
	 */
	private String uuid = "";  	// 获取验证码时生成，注册时发送

	/**
	 * Lazy singleton: the first call builds the controller and later calls return the same object,
	 * so uuid and the guest fields persist between calls.
	 */
	public static JallaRenLoginController instance() {
		if (loginController == null) {
			loginController = new JallaRenLoginController();
		}
		return loginController;
	}

	/**
	 * Requests a captcha image tied to a fresh uuid; on success the response's "data" object is
	 * handed to onSuccess unchanged.
	 */
	public void getPicCodeCtrl(final Activity ac, final JallaRenCommonCallBack commonCallBack) {
		uuid = UUID.randomUUID().toString(); // 生成uuid,注册的时候再次发送
		JallaRenHttpsApi.getInstance().jallarenGetCodeImage(ac, JallaRenAppInfo.getAppId(ac), uuid,
				new JallaRenHttpsResult() {
					@Override
					public void result(String result) {
						// A null result is treated as a network failure and reported with the
						// localized error text. The same ladder of null, status and JSONException
						// checks repeats in every request callback in this class.
						if (null != result) {
							try {
								JSONObject response = new JSONObject(result);
								// optBoolean yields false when "status" is missing, so such a
								// reply takes the failure branch. optString gives "" if "message"
								// is absent.
								if (response.optBoolean("status") == true) {
									JSONObject commonParam = response.optJSONObject("data");
									commonCallBack.onSuccess(commonParam);
								} else {
									commonCallBack.onFailed("-2", response.optString("message"), "-2");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								commonCallBack.onFailed("-2", "getCodeImage json error", "getCodeImage json error");
							}
						} else {
							commonCallBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
						}
					}
				});
	}

	/**
	 * Fetches a suggested username/password pair and copies only those two fields into a new
	 * object. onSuccess receives {"userName":..., "passWord":...} whatever else "data" holds.
	 */
	public void getRandomAccount(final Activity ac, final JallaRenCommonCallBack commonCallBack) {
		this.ac = ac;

		JallaRenHttpsApi.getInstance().getRandomAccount(ac, new JallaRenHttpsResult() {

			@Override
			public void result(String result) {
				if (null != result) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						if (jsonObj.optBoolean("status") == true) {
							JSONObject info = new JSONObject();

							String userName = jsonObj.optJSONObject("data").optString("userName");
							String passWord = jsonObj.optJSONObject("data").optString("passWord");

							info.put("userName", userName);
							info.put("passWord", passWord);

							commonCallBack.onSuccess(info);

						} else {
							commonCallBack.onFailed("-2", jsonObj.optString("message"), "-2");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commonCallBack.onFailed("-2", "get random account json error", "get random account json error");
					}
				} else {
					commonCallBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
				}
			}
		});
	}

	/**
	 * Asks the server to email a verification code. type is passed through unchanged and also goes
	 * into the sign; only an empty email is rejected locally.
	 */
	public void sendEmailRegisterCodeCtrl(final Activity ac, String email, String type, final JallaRenStrCallBack codeCallBack) {
		this.ac = ac;

		if (email.length() == 0) {
			codeCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_email"), "-1");
			return;
		}

		String appSecret = JallaRenAppInfo.getAppSecret(ac);
		String appId = JallaRenAppInfo.getAppId(ac);
		String c = appSecret + "app_id" + appId + "email" + email + "type" + type;
		String sign = JallaRenMD5.upperCaseMd5(c);
		JallaRenHttpsApi.getInstance().jallarenSendCode(ac, email, type, sign, new JallaRenHttpsResult() {

			@Override
			public void result(String result) {
				if (null != result) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						if (jsonObj.optBoolean("status") == true) {
							codeCallBack.onSuccess(null);
						} else {
							codeCallBack.onFailed("-2", jsonObj.optString("message"), "-2");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						codeCallBack.onFailed("-2", "get code json error", "get code json error");
					}
				} else {
					codeCallBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
				}
			}
		});
	}

	/**
	 * Changes the password of a named account. Checks run in a fixed order and stop at the first
	 * failure: empty fields, new/confirm mismatch, username characters, then 6–20 lengths. The old
	 * password gets no length check, and all three passwords are sent only in upperCaseMd5 form.
	 */
	public void starChangePwdCtrl(Activity ac, final String userName, String oldPwd, final String Pwd, String RePwd, final JallaRenCommonCallBack commonCallBack) {
		this.ac = ac;

		if (userName.length() == 0) {
			commonCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_account"), "-1");
			return;
		}
		if (oldPwd.length() == 0 || RePwd.length() == 0 || Pwd.length() == 0) {
			commonCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_password"), "-1");
			return;
		}

		if (!Pwd.equals(RePwd)) {
			commonCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_new_password_diff"), "-1");
			return;
		}

		// The character check comes before the length check, so "ab_c" reports the wrong-character
		// message rather than the too-short one.
		if (!isValidUsername(userName)) {
			commonCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_username_have_wrong_element"), "-1");
			return;
		}

		// The bounds are inclusive: 6 and 20 characters pass, 5 and 21 fail, and both ends use the
		// same too-short message.
		if (userName.length() < 6 || userName.length() > 20) {
			commonCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_username_length_too_short"), "-1");
			return;
		}
		if (Pwd.length() < 6 || Pwd.length() > 20) {
			commonCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_password_length_too_short"), "-1");
			return;
		}

		if (RePwd.length() < 6 || RePwd.length() > 20) {
			commonCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_password_length_too_short"), "-1");
			return;
		}

		// 公参
		String appSecret = JallaRenAppInfo.getAppSecret(ac);
		// These app and device values feed both the sign and the request fields, so each must be
		// read from the same ac.
		String appId = JallaRenAppInfo.getAppId(ac);
		String channel = JallaRenAppInfo.getAppChannel(ac);
		String deviceId = JallaRenDeviceInfo.getDeviceID(ac);
		// MD5大写
		String oldPwdmd5 = JallaRenMD5.upperCaseMd5(oldPwd);
		String Pwdmd5 = JallaRenMD5.upperCaseMd5(Pwd);
		String RePwdmd5 = JallaRenMD5.upperCaseMd5(RePwd);

		// Keys run in ascending order: app_id, channel, deviceid, newpwd, newpwd2, oldpwd,
		// username. The hashed passwords, not the typed ones, go into the sign, and the same
		// hashes are sent as fields.
		String c = appSecret + "app_id" + appId + "channel" + channel + "deviceid" + deviceId + "newpwd" + Pwdmd5 + "newpwd2" + RePwdmd5 + "oldpwd" + oldPwdmd5
				+ "username" + userName;
		String sign = JallaRenMD5.upperCaseMd5(c);
		JallaRenHttpsApi.getInstance().jallarenChangePwd(ac, userName, oldPwdmd5, Pwdmd5, RePwdmd5, deviceId, appId, sign, new JallaRenHttpsResult() {

			@Override
			public void result(String result) {
				if (null != result) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						if (jsonObj.optBoolean("status") == true) {
							commonCallBack.onSuccess(null);
						} else {
							commonCallBack.onFailed("-2", jsonObj.optString("message"), "-2");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commonCallBack.onFailed("-2", "change password json error", "change password json error");
					}
				} else {
					commonCallBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
				}
			}
		});
	}

	/**
	 * Resets a password with an emailed code. The code is checked last, after the password rules,
	 * so a form with a short password and no code reports the password error first.
	 */
	public void starChangePwdByEmailCtrl(Activity ac, String email, String code, final String newPwd, String RePwd, final JallaRenCommonCallBack commonCallBack) {
		this.ac = ac;

		if (email.length() == 0) {
			commonCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_email"), "-1");
			return;
		}
		if (RePwd.length() == 0 || newPwd.length() == 0) {
			commonCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_password"), "-1");
			return;
		}

		if (!newPwd.equals(RePwd)) {
			commonCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_new_password_diff"), "-1");
			return;
		}

		if (newPwd.length() < 6 || newPwd.length() > 20) {
			commonCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_password_length_too_short"), "-1");
			return;
		}

		if (RePwd.length() < 6 || RePwd.length() > 20) {
			commonCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_password_length_too_short"), "-1");
			return;
		}

		if (code.length() == 0) {
			commonCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_code"), "-1");
			return;
		}

		// 公参
		String appSecret = JallaRenAppInfo.getAppSecret(ac);
		String appId = JallaRenAppInfo.getAppId(ac);
		String newmd5 = JallaRenMD5.upperCaseMd5(newPwd);
		// The sign covers app_id, code, email and the hashed new password, in that key order. The
		// confirm password is checked locally but is neither signed nor sent.
		String c = appSecret + "app_id" + appId + "code" + code + "email" + email + "newpwd" + newmd5;
		String sign = JallaRenMD5.upperCaseMd5(c);
		// The sent password is hashed again from the same newPwd, so it equals the newmd5 value
		// inside the sign.
		JallaRenHttpsApi.getInstance().jallarenChangePwdByEmail(ac, email, code, JallaRenMD5.upperCaseMd5(newPwd), appId, sign, new JallaRenHttpsResult() {
			@Override
			public void result(String result) {
				if (null != result) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						if (jsonObj.optBoolean("status") == true) {
							commonCallBack.onSuccess(null);
						} else {
							commonCallBack.onFailed("-2", jsonObj.optString("message"), "-2");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commonCallBack.onFailed("-2", "change password json error", "change password json error");
					}
				} else {
					commonCallBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
				}
			}
		});
	}

	/**
	 * Sends an SMS code for real-name verification with the accessToken from JallaRenStatus, which
	 * getUserInfoByToken sets on each successful login. The phone number is passed on unchecked.
	 */
	public void sendYueNanSmrzPhoneCodeCtrl(final Activity ac, String phone, final JallaRenStrCallBack codeCallBack) {
		JallaRenHttpsApi.getInstance().jallarenPersonalSendSms(ac, JallaRenStatus.instance().accessToken, phone, new JallaRenHttpsResult() {

			@Override
			public void result(String result) {
				if (null != result) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						if (jsonObj.optBoolean("status") == true) {
							codeCallBack.onSuccess(null);
						} else {
							codeCallBack.onFailed("-2", jsonObj.optString("message"), "-2");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						codeCallBack.onFailed("-2", "get code json error", "get code json error");
					}
				} else {
					codeCallBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
				}
			}
		});
	}

	/**
	 * 提交实名信息
	 * @param ac
	 * @param country
	 * @param idType
	 * @param idNumber
	 * @param firstName
	 * @param lastName
	 * @param middleName
	 * @param codeCallBack
	 **/
	public void startYueNanSmrzSubmitCtrl(final Activity ac, String country, String idType, String idNumber, String firstName, String lastName, String middleName,
			final JallaRenStrCallBack codeCallBack) {

		// The identity fields go to the server unchecked, with the same stored token.
		JallaRenHttpsApi.getInstance().jallarenPersonalIdentity(ac, JallaRenStatus.instance().accessToken, country, idType, idNumber, firstName, lastName, middleName,
				new JallaRenHttpsResult() {

					@Override
					public void result(String result) {
						if (null != result) {
							try {
								JSONObject jsonObj = new JSONObject(result);
								if (jsonObj.optBoolean("status") == true) {
									// On success the server's own "message" text is handed to
									// onSuccess, so callers receive the reply wording rather than
									// a fixed string.
									codeCallBack.onSuccess(jsonObj.optString("message"));
								} else {
									codeCallBack.onFailed("-2", jsonObj.optString("message"), "-2");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								codeCallBack.onFailed("-2", "submit json error", "submit json error");
							}
						} else {
							codeCallBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
						}
					}
				});
	}

	/**
	 * ==================================账号注册相关===========================================
	 * ===============
	 */

	/**
	 * 邮箱注册
	 * 
	 * @param ac
	 * @param email
	 * @param code
	 *            验证码
	 * @param pwd
	 * @param rePwd
	 *            确认密码
	 * @param extra
	 *            推广码
	 * @param agreePolicy
	 *            用户是否选择同意隐私政策
	 * @param registerCallBack
	 **/
	public void startEmailRegisterCtrl(Activity ac, String email, String code, String pwd, String rePwd, String extra, boolean agreePolicy,
			final JallaRenRegisterCallBack registerCallBack) {
		// Email registration with a code. Checks stop at the first failure: email, password,
		// confirm, match, length 6–20, code, then policy consent. A user who left the policy
		// unaccepted is told only once every field is valid.
		this.ac = ac;

		if (email.length() == 0) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_email"), "-1");
			return;
		}
		if (pwd.length() == 0) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_password"), "-1");
			return;
		}

		if (rePwd.length() == 0) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_password"), "-1");
			return;
		}

		if (!pwd.equals(rePwd)) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_password_diff"), "-1");
			return;
		}

		if (pwd.length() < 6 || pwd.length() > 20) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_password_length_too_short"), "-1");
			return;
		}

		if (code.length() == 0) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_code"), "-1");
			return;
		}

		// agreePolicy is a plain flag from the caller; refusing it stops here before any app or
		// device value is read.
		if (!agreePolicy) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_policy_disagreed_tips"), "-1");
			return;
		}

		// 公参
		String appSecret = JallaRenAppInfo.getAppSecret(ac);
		String appId = JallaRenAppInfo.getAppId(ac);
		String channel = JallaRenAppInfo.getAppChannel(ac);
		String deviceId = JallaRenDeviceInfo.getDeviceID(ac);
		String bundleId = JallaRenAppInfo.getBundleId(ac);
		String pwdmd5 = JallaRenMD5.upperCaseMd5(pwd);

		// Neither the code nor extra is part of the sign. Only app_id, bundleId, channel,
		// deviceid, email and the hashed password are, in that key order.
		String c = appSecret + "app_id" + appId + "bundleId" + bundleId + "channel" + channel + "deviceid" + deviceId + "email" + email + "password" + pwdmd5;
		String sign = JallaRenMD5.upperCaseMd5(c);

		// Sends the uuid kept from the last getPicCodeCtrl call along with the form fields.
		JallaRenHttpsApi.getInstance().jallarenEmailRegister(ac, email, code, extra, JallaRenMD5.upperCaseMd5(pwd), deviceId, appId, bundleId, uuid, sign,
				new JallaRenHttpsResult() {
					@Override
					public void result(String result) {
						if (null != result) {
							try {
								JSONObject jsonObj = new JSONObject(result);
								if (jsonObj.optBoolean("status") == true) {
									registerCallBack.onSuccess(null);
									// The register flags are set after onSuccess returns, so code
									// inside that callback still sees the previous isRegister. A
									// later getUserInfoByToken reads this flag to decide on
									// register events unless the profile's isSignUp overrides it.
									JallaRenStatus.instance().isRegister = true;
									JallaRenStatus.instance().sdkUserRegType = "邮箱";
								} else {
									registerCallBack.onFailed("-2", jsonObj.optString("message"), "-2");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								registerCallBack.onFailed("-2", "register json error", "register json error");
							}
						} else {
							registerCallBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
						}
					}
				});
	}

	/**
	 * 邮箱注册（无验证码）
	 * 
	 * @param ac
	 * @param email
	 * @param pwd
	 * @param rePwd
	 * @param extra
	 * @param agreePolicy
	 * @param registerCallBack
	 */
	public void startEmailRegisterCtrlWithoutCode(Activity ac, String email, String pwd, String rePwd, String extra, boolean agreePolicy,
			final JallaRenRegisterCallBack registerCallBack) {
		// Same rules and sign as startEmailRegisterCtrl minus the code check. It uses the same
		// jallarenEmailRegister request with an empty code argument.
		this.ac = ac;

		if (email.length() == 0) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_email"), "-1");
			return;
		}
		if (pwd.length() == 0) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_password"), "-1");
			return;
		}

		if (rePwd.length() == 0) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_password"), "-1");
			return;
		}

		if (!pwd.equals(rePwd)) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_password_diff"), "-1");
			return;
		}

		if (pwd.length() < 6 || pwd.length() > 20) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_password_length_too_short"), "-1");
			return;
		}

		if (!agreePolicy) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_policy_disagreed_tips"), "-1");
			return;
		}

		// 公参
		String appSecret = JallaRenAppInfo.getAppSecret(ac);
		String appId = JallaRenAppInfo.getAppId(ac);
		String channel = JallaRenAppInfo.getAppChannel(ac);
		String deviceId = JallaRenDeviceInfo.getDeviceID(ac);
		String bundleId = JallaRenAppInfo.getBundleId(ac);
		String pwdmd5 = JallaRenMD5.upperCaseMd5(pwd);

		String c = appSecret + "app_id" + appId + "bundleId" + bundleId + "channel" + channel + "deviceid" + deviceId + "email" + email + "password" + pwdmd5;
		String sign = JallaRenMD5.upperCaseMd5(c);

		JallaRenHttpsApi.getInstance().jallarenEmailRegister(ac, email, "", extra, JallaRenMD5.upperCaseMd5(pwd), deviceId, appId, bundleId, uuid, sign,
				new JallaRenHttpsResult() {
					@Override
					public void result(String result) {
						if (null != result) {
							try {
								JSONObject jsonObj = new JSONObject(result);
								if (jsonObj.optBoolean("status") == true) {
									registerCallBack.onSuccess(null);
									JallaRenStatus.instance().isRegister = true;
									JallaRenStatus.instance().sdkUserRegType = "邮箱";
								} else {
									registerCallBack.onFailed("-2", jsonObj.optString("message"), "-2");
								}
							} catch (JSONException e) {
								e.printStackTrace();
								registerCallBack.onFailed("-2", "register json error", "register json error");
							}
						} else {
							registerCallBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
						}
					}
				});
	}

	/**
	 * 账号注册
	 * 
	 * @param ac
	 * @param username
	 * @param pwd
	 * @param rePwd
	 *            确认密码
	 * @param agreePolicy
	 *            用户是否选择同意隐私政策
	 * @param registerCallBack
	 */
	public void startNormalRegisterCtrl(Activity ac, String username, String pwd, String rePwd, boolean agreePolicy, final JallaRenRegisterCallBack registerCallBack) {
		// Username registration adds isValidUsername and the 6–20 username length to the password
		// rules. No code, extra or uuid is sent.
		this.ac = ac;

		if (username.length() == 0) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_account"), "-1");
			return;
		}

		if (pwd.length() == 0) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_password"), "-1");
			return;
		}
		if (rePwd.length() == 0) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_password"), "-1");
			return;
		}
		if (!pwd.equals(rePwd)) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_password_diff"), "-1");
			return;
		}

		// Only ASCII letters and digits pass, so "user_01" fails here even though its length of 7
		// is allowed.
		if (!isValidUsername(username)) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_username_have_wrong_element"), "-1");
			return;
		}

		if (username.length() < 6 || username.length() > 20) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_username_length_too_short"), "-1");
			return;
		}
		if (pwd.length() < 6 || pwd.length() > 20) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_password_length_too_short"), "-1");
			return;
		}

		if (!agreePolicy) {
			registerCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_policy_disagreed_tips"), "-1");
			return;
		}

		// 公参
		String appSecret = JallaRenAppInfo.getAppSecret(ac);
		String appId = JallaRenAppInfo.getAppId(ac);
		String channel = JallaRenAppInfo.getAppChannel(ac);
		String deviceId = JallaRenDeviceInfo.getDeviceID(ac);
		String bundleId = JallaRenAppInfo.getBundleId(ac);
		String pwdmd5 = JallaRenMD5.upperCaseMd5(pwd);

		// This key list matches startLogin's exactly, so registration and login sign the same
		// fields for the same credentials.
		String c = appSecret + "app_id" + appId + "bundleId" + bundleId + "channel" + channel + "deviceid" + deviceId + "password" + pwdmd5 + "username" + username;

		String sign = JallaRenMD5.upperCaseMd5(c);
		JallaRenHttpsApi.getInstance().jallarenRegister(ac, username, JallaRenMD5.upperCaseMd5(pwd), deviceId, appId, bundleId, sign, new JallaRenHttpsResult() {

			@Override
			public void result(String result) {
				if (null != result) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						if (jsonObj.optBoolean("status") == true) {
							registerCallBack.onSuccess(null);
							JallaRenStatus.instance().isRegister = true;
							JallaRenStatus.instance().sdkUserRegType = "账号";
						} else {
							registerCallBack.onFailed("-2", jsonObj.optString("message"), "-2");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						registerCallBack.onFailed("-2", "register json error", "register json error");
					}
				} else {
					registerCallBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
				}
			}
		});
	}

	/**
	 * 游客快速登录
	 * 
	 **/

	public void startQuickLogin(final Activity ac, final JallaRenCommonCallBack commonCallBack) {
		// Guest login takes no user input; the sign covers only app id, bundle id, channel and
		// device id.
		this.ac = ac;
		this.touristCommonCallBack = commonCallBack;

		// 公参
		String appSecret = JallaRenAppInfo.getAppSecret(ac);
		String appId = JallaRenAppInfo.getAppId(ac);
		String channel = JallaRenAppInfo.getAppChannel(ac);
		String deviceId = JallaRenDeviceInfo.getDeviceID(ac);
		String bundleId = JallaRenAppInfo.getBundleId(ac);

		String c = appSecret + "app_id" + appId + "bundleId" + bundleId + "channel" + channel + "deviceid" + deviceId;
		String sign = JallaRenMD5.upperCaseMd5(c);

		JallaRenHttpsApi.getInstance().jallarenQuickLogin(ac, sign, new JallaRenHttpsResult() {
			@Override
			public void result(String result) {
				if (null != result) {
					try {
						JSONObject response = new JSONObject(result);
						if (response.optBoolean("status") == true) {
							// Each credential is read again from "data" inside the callbacks below
							// rather than from these fields.
							touristUserName = response.optJSONObject("data").optString("username");
							touristPassWord = response.optJSONObject("data").optString("password");
							touristCode = response.optJSONObject("data").optString("code");

							// isNew为true 是初次注册的游客账号 弹出图片保存弹框
							if (response.optJSONObject("data").optBoolean("isNew")) {
								// A brand-new guest account is marked as registered, so
								// getUserInfoByToken later sends register events unless isSignUp
								// overrides it.
								JallaRenStatus.instance().isRegister = true;
								JallaRenStatus.instance().sdkUserRegType = "游客";

								// The event token comes from juhe_config.xml; when checkEmpty
								// reports it empty, no event is pushed.
								String guestEventname = JallaRenXmlTools.readXmlMsg(ac, "juhe_config.xml", "Adjust_EventToken_Register_Guest");
								if (!JallaRenUtils.checkEmpty(guestEventname)) {
									JuHeAdjustCtrl.instance().pushAdjustEvent(ac, guestEventname);
								}

								// The photo choice starts via runOnUiThread, and login waits for
								// the listener, since both of its methods end in getTokenByCode.
								ac.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										// 弹出选择是否保存文件弹窗
										JallaRenPhotoCtrl.instance().startProcess(ac, new JallaRenPhotoListener() {

											// Both answers build the credential picture; its last
											// createPic argument is true here and false on
											// refusal, and only this path shows the saved toast.
											@Override
											public void agreeSavePhoto() {
												// 同意保存 生成图片
												JallaRenPicTool.createPic(ac, JallaRenRes.getString(ac, "jallaren_quick_login"),
														response.optJSONObject("data").optString("username"), response.optJSONObject("data").optString("password"), true);

												JallaRenToast.showMsg(ac.getApplicationContext(),
														JallaRenRes.getString(ac, "jallaren_register") + JallaRenRes.getString(ac, "jallaren_pic_save_success"));

												// 游客注册--保存
												getTokenByCode(ac, response.optJSONObject("data").optString("username"), response.optJSONObject("data").optString("password"),
														response.optJSONObject("data").optString("code"), commonCallBack);
											}

											@Override
											public void refuseSavePhoto() {
												// Refusal still calls createPic, with false as the
												// last argument, and then continues the same login
												// chain.
												JallaRenPicTool.createPic(ac, JallaRenRes.getString(ac, "jallaren_quick_login"),
														response.optJSONObject("data").optString("username"), response.optJSONObject("data").optString("password"), false);

												// 游客注册--未保存
												getTokenByCode(ac, response.optJSONObject("data").optString("username"), response.optJSONObject("data").optString("password"),
														response.optJSONObject("data").optString("code"), commonCallBack);
											}
										});
									}
								});

							} else {
								// 已经注册过的游客账号，直接登录游戏
								JallaRenStatus.instance().isRegister = false;
								// A returning guest skips the dialog, with isRegister cleared just
								// before, so no register events fire unless the profile's isSignUp
								// sets the flag again.
								getTokenByCode(ac, response.optJSONObject("data").optString("username"), response.optJSONObject("data").optString("password"),
										response.optJSONObject("data").optString("code"), commonCallBack);
							}

						} else {
							commonCallBack.onFailed("-2", response.optString("message"), "-2");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commonCallBack.onFailed("-2", "quick login json error", "quick login json error");
					}
				} else {
					commonCallBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
				}
			}
		});
	}

	/**
	 * Only logs the call; no permission result is acted on here.
	 */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Log.d("kxd", "registerview onRequestPermissionsResult");
	}

	/**
	 * 用登录凭证换取token
	 * 
	 **/
	public void getTokenByCode(final Activity ac, final String userName, final String pwd, String code, final JallaRenCommonCallBack commonCallBack) {
		// Second stage of each login: trades the login code for an access token, with failures
		// reported as "-3". userName and pwd are not sent; they are carried through to
		// getUserInfoByToken for storage.
		this.ac = ac;

		// Besides the code, the request carries the SDK version string from resources plus the app
		// id and secret.
		JallaRenHttpsApi.getInstance().getTokenByCode(ac, code, JallaRenRes.getString(ac, "jallaren_sdk_version"), JallaRenAppInfo.getAppId(ac),
				JallaRenAppInfo.getAppSecret(ac), new JallaRenHttpsResult() {
					@Override
					public void result(String result) {
						// An early return replaces the usual else branch; the effect is the same
						// network-error callback, only with code "-3".
						if (result == null) {
							commonCallBack.onFailed("-3", JallaRenRes.getString(ac, "jallaren_error_net"), "-3");
							return;
						}
						try {
							JSONObject jsonObj = new JSONObject(result);
							if (jsonObj.optBoolean("status") == true) {
								String mToken = jsonObj.optJSONObject("data").optString("access_token");
								getUserInfoByToken(ac, userName, pwd, mToken, commonCallBack);
							} else {
								commonCallBack.onFailed("-3", jsonObj.optString("message"), "-3");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							commonCallBack.onFailed("-3", "token json error", "token json error");
						}
					}
				});
	}

	/**
	 * 用token获取用户信息
	 * 
	 **/
	private void getUserInfoByToken(final Activity ac, final String userName, final String pwd, final String token, final JallaRenCommonCallBack commonCallBack) {
		// Final stage: loads the profile with the token and, on success, saves the credentials,
		// fills JallaRenStatus and fires onSuccess and the SDK listener. It then sets the bind
		// flags, posts payment and welcome work to mainActivity, and sends analytics and extension
		// notifications. Failures use "-4".
		JallaRenHttpsApi.getInstance().getUserInfoByToken(ac, token, new JallaRenHttpsResult() {
			@Override
			public void result(String result) {
				if (result == null) {
					commonCallBack.onFailed("-4", JallaRenRes.getString(ac, "jallaren_error_net"), "-4");
					return;
				}
				try {
					JSONObject jsonObj = new JSONObject(result);
					if (jsonObj.optBoolean("status") == true) {
						// An empty or missing email is stored and reported as "0".
						String email = jsonObj.optJSONObject("data").optString("email");
						if (email.length() == 0) {
							email = "0";
						}

						// Stores the name and password exactly as the caller passed them. From
						// startLogin that is the typed input, which may itself be a 32-character
						// hash.
						JallaRenUserDBManager.getInstance().addUserInfo(userName, pwd, "0", email);
						// JallaRenStatus is filled before onSuccess, so the callback can read
						// userid, username and accessToken. userInfoParam gives both the server
						// username (username_s) and the name typed at login (username_l).
						JallaRenStatus.instance().userid = jsonObj.optJSONObject("data").optString("id");
						JallaRenStatus.instance().username = jsonObj.optJSONObject("data").optString("username");
						JallaRenStatus.instance().accessToken = token;
						JSONObject userInfoParam = new JSONObject();
						userInfoParam.put("userid", jsonObj.optJSONObject("data").optString("id"));
						userInfoParam.put("username_s", jsonObj.optJSONObject("data").optString("username"));
						userInfoParam.put("createDate", jsonObj.optJSONObject("data").optString("createDate"));
						userInfoParam.put("password", pwd);
						userInfoParam.put("email", email);

						userInfoParam.put("username_l", userName);
						
						// 登录成功回调
						commonCallBack.onSuccess(userInfoParam);
						
						// onSuccess and this listener run before isBindTiktok,
						// isBindThirdPlatformAccount and isRegister are updated below, so code in
						// either callback still sees the values from the previous login.
						JallaRenSDKImp.instance().getJallaRenSDKListener().onLoginSuccess(jsonObj.optJSONObject("data").optString("id"), token);

						// 判断越南是否要进行实名注册，直接进入实名界面
						if (JallaRenStatus.instance().is_identity) {
							// The real-name screen opens only when is_identity is set and
							// vietnam_auth is false or missing, since optBoolean returns false for
							// a missing key.
							if (!jsonObj.optJSONObject("data").optBoolean("vietnam_auth")) {
								ac.runOnUiThread(new Runnable() {
									@Override
									public void run() {
										Intent it = new Intent();
										it.setClass(ac, JallaRenYueNanSmrzView.class);
										ac.startActivity(it);
									}
								});
							}
						}

						// 是否绑定抖音
						if (JallaRenUtils.checkEmpty(jsonObj.optJSONObject("data").optString("tiktok_id"))) {
							// A missing tiktok_id gives "" from optString, which counts as
							// unbound.
							JallaRenStatus.instance().isBindTiktok = false;
						} else {
							JallaRenStatus.instance().isBindTiktok = true;
						}

						// 是否绑定三方平台账号，plat_id为0或3时视为未绑定
						if (!jsonObj.optJSONObject("data").optString("plat_id").equals("0") && !jsonObj.optJSONObject("data").optString("plat_id").equals("3")) {
							// plat_id is compared as a string. "0" and "3" mean unbound; any other
							// value, including "" when the field is absent, means bound.
							JallaRenStatus.instance().isBindThirdPlatformAccount = true;
						} else {
							JallaRenStatus.instance().isBindThirdPlatformAccount = false;
						}

						// 登录成功之后, 补单
						JallaRenStatus.instance().mainActivity.runOnUiThread(new Runnable() {
							// Runs on JallaRenStatus.mainActivity, not ac, so payment setup and
							// the welcome toast target that activity even when login came from
							// another one. initGoogle runs before selectOrder inside the same
							// runnable.
							@Override
							public void run() {
								Log.d("kxd", "登陆后调用谷歌补单接口");

								// 初始化支付
								JallaRenGooglePayCtrl.instance().initGoogle(JallaRenStatus.instance().mainActivity);

								// 补单
								JallaRenGooglePayCtrl.instance().selectOrder(jsonObj.optJSONObject("data").optString("id"));

								// 登录后弹出欢迎语
								if (JallaRenStatus.instance().bShowLoginSuccessToast) {
									new JallaRenLoginToast(JallaRenStatus.instance().mainActivity, userName).show();
								}
							}
						});

						// The login events use the server's username, not the name the user typed.
						JallaRenAppsFlyerCtrl.instance().afEventLogin(ac, jsonObj.optJSONObject("data").optString("username"));
						JallaRenFirebaseCtrl.instance().firebaseEventLogin(ac, jsonObj.optJSONObject("data").optString("username"));
						JallaRenFbEventCtrl.instance().fbEventLogin(ac, jsonObj.optJSONObject("data").optString("username"));

						// isSignUp overrides the flag only when present, and inverted: false sets
						// isRegister true, true sets it false. When absent, the value left by a
						// register or guest flow stands; after startNormalRegisterCtrl set it
						// true, a profile without isSignUp still fires register events.
						if (jsonObj.optJSONObject("data").has("isSignUp")) {
							// 新用户
							if (!jsonObj.optJSONObject("data").optBoolean("isSignUp")) {
								// 打个注册标志位
								JallaRenStatus.instance().isRegister = true;
							} else {
								JallaRenStatus.instance().isRegister = false;
							}
						}

						// Nothing here clears isRegister, so it keeps its value for later logins
						// until another flow or an isSignUp field changes it.
						if (JallaRenStatus.instance().isRegister) {
							JallaRenAppsFlyerCtrl.instance().afEventRegister(ac, jsonObj.optJSONObject("data").optString("username"));
							JallaRenFirebaseCtrl.instance().firebaseEventRegister(ac, jsonObj.optJSONObject("data").optString("username"));
							JallaRenFbEventCtrl.instance().fbEventRegister(ac, jsonObj.optJSONObject("data").optString("username"));
						}

						// 扩展接口登录成功通知
						JallaRenExtendsApi.instance().doExtendsLoginSuccess(jsonObj.optJSONObject("data").optString("id"), jsonObj.optJSONObject("data").optString("username"));

						// ai客服登录
						JallaRenAiHelperCtrl.instance().loginAiHelper(jsonObj.optJSONObject("data").optString("id"));

					} else {
						commonCallBack.onFailed("-4", jsonObj.optString("message"), "-4");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					commonCallBack.onFailed("-4", "user json error", "user json error");
				}
			}
		});
	}

	/**
	 * Returns true for an empty string because the loop never runs; callers check emptiness first.
	 * "Ab3" passes, while "a b" fails at the space.
	 */
	private boolean isValidUsername(String name) {
		// 只允许字母和数字
		for (int i = 0; i < name.length(); i++) {
			char mChar = name.charAt(i);

			if (mChar >= 'A' && mChar <= 'Z') {
				// 大写
			} else if (mChar >= 'a' && mChar <= 'z') {
				// 小写
			} else if (mChar >= '0' && mChar <= '9') {
				// 数字
			} else {
				// 其他，返回错误
				return false;
			}
		}

		return true;
	}

	/**
	 * Password login: validates the two fields, signs the request, then hands the returned code to
	 * the shared getTokenByCode and getUserInfoByToken chain.
	 */
	public void startLogin(Activity ac, String userName, String pwd, final JallaRenCommonCallBack commonCallBack) {
		this.ac = ac;

		if (userName.length() == 0) {
			commonCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_account"), "-1");
			return;
		}

		if (pwd.length() == 0) {
			commonCallBack.onFailed("-1", JallaRenRes.getString(ac, "jallaren_no_password"), "-1");
			return;
		}

		String pwdmd5 = null;

		// A 32-character password is sent unchanged as if already hashed; anything else is hashed
		// first. So "secret12" (8 characters) is hashed, while a 32-character value goes out as
		// typed.
		if (pwd.length() == 32) {
			pwdmd5 = pwd;
		} else {
			pwdmd5 = JallaRenMD5.upperCaseMd5(pwd);
		}

		String appSecret = JallaRenAppInfo.getAppSecret(ac);
		String appId = JallaRenAppInfo.getAppId(ac);
		String bundleId = JallaRenAppInfo.getBundleId(ac);
		String channel = JallaRenAppInfo.getAppChannel(ac);
		String deviceId = JallaRenDeviceInfo.getDeviceID(ac);
		// Same key order as startNormalRegisterCtrl's sign, with the possibly pre-hashed pwdmd5 as
		// the password value.
		String c = appSecret + "app_id" + appId + "bundleId" + bundleId + "channel" + channel + "deviceid" + deviceId + "password" + pwdmd5 + "username" + userName;

		String sign = JallaRenMD5.upperCaseMd5(c);

		JallaRenHttpsApi.getInstance().jallarenGetLoginCode(ac, userName, pwdmd5, deviceId, appId, bundleId, sign, new JallaRenHttpsResult() {

			@Override
			public void result(String result) {

				if (null != result) {
					try {
						JSONObject jsonObj = new JSONObject(result);
						if (jsonObj.optBoolean("status") == true) {
							// The code from this first request is the only link to the next stage.
							String code = jsonObj.optJSONObject("data").optString("code");

							// The pwd argument as received, not pwdmd5, is passed on, so the local
							// user record stores exactly what the caller gave.
							getTokenByCode(ac, userName, pwd, code, commonCallBack);
						} else {
							commonCallBack.onFailed("-2", jsonObj.optString("message"), "-2");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						commonCallBack.onFailed("-2", "code json error", "code json error");
					}
				} else {
					commonCallBack.onFailed("-2", JallaRenRes.getString(ac, "jallaren_error_net"), "-2");
				}
			}
		});
	}

}
