/*
 * Verifies an SMS code and gathers a password, nickname and avatar, in one of three modes chosen
 * by the CALLER extra: register (the default), password recovery, or third-party login. onCreate
 * hides the fields a mode does not use and, for register and recovery, requests a code right away.
 * next() checks the visible fields in order and then either checks the nickname with the server
 * before signUp or completeProfile, or submits a new password. An avatar is either downloaded or
 * taken from the camera or gallery and cropped, then written to tempFile. Its path reaches
 * CompleteProfileActivity as avatarPath, and tempFile and imagePath are kept across instance-state
 * saves.
 */
package com.braroria.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.android.volley.Response;
import com.braroria.app.common.Const;
import com.braroria.app.common.activity.BaseActivity;
import com.braroria.app.util.CallApi;
import com.braroria.app.util.ImageUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;

import org.json.JSONObject;

public class CheckSmsCodeActivity extends BaseActivity {
	/**
	 * Expected SMS code: it starts as the "message" extra and is replaced by the "message" field
	 * of each successful SendMessage response, and next() compares the typed code against it.
	 */
	private String message;
	private String mobile;
	private EditText code;
	private EditText passwd;
	private EditText passwd2;

	private EditText nickname;

	/**
	 * Camera output path picked in newAvatar and read back when request 2000 returns.
	 */
	private String imagePath;
	protected ImageView ivAvatar;
	/**
	 * Stays null unless an avatar is downloaded or cropped; it is passed as the "avatarPath" extra
	 * by completeProfile.
	 */
	private String avatarPath;
	/**
	 * Shared by the download, the crop output and the cropped-bitmap save, and set by getTempFile.
	 */
	File tempFile;

	public static final int AVATAR_MAX_WIDTH = 300;
	public static final int AVATAR_MAX_HEIGHT = 300;

	/**
	 * The register value is also the default used when the intent has no CALLER extra.
	 */
	private static final int CALLER_REGISTER = 0;
	public static final int CALLER_RECOVER_PASSWD = 1;
	public static final int CALLER_THIRD_PARTY = 2;

	public static final String CALLER = "CALLER";
	int caller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_sign_up_code);

		code = (EditText) findViewById(R.id.sign_up_code);
		passwd = (EditText) findViewById(R.id.sign_up_password);
		passwd2 = (EditText) findViewById(R.id.sign_up_password2);

		nickname = (EditText) findViewById(R.id.sign_up_nickname);

		ivAvatar = (ImageView) findViewById(R.id.avatar);

		message = getIntent().getStringExtra("message");
		mobile = getIntent().getStringExtra("mobile");

		mBtnFn.setVisibility(View.INVISIBLE);
		// caller
		caller = getIntent().getIntExtra(CALLER, CALLER_REGISTER);
		if (caller == CALLER_RECOVER_PASSWD) {
			// password recovering
			nickname.setVisibility(View.GONE);
			findViewById(R.id.avatar).setVisibility(View.GONE);
			findViewById(R.id.btn_recover_passwd_submit).setVisibility(
					View.VISIBLE);
			// Nickname stays hidden in recovery mode, so next() skips the nickname branch and
			// reaches the password-reset branch.
			reSendSignUpCode(findViewById(R.id.btn_send_code));
		} else if (caller == CALLER_THIRD_PARTY) {
			// login with third party app
			passwd.setVisibility(View.GONE);
			passwd2.setVisibility(View.GONE);
			code.setVisibility(View.GONE);
			findViewById(R.id.btn_send_code).setVisibility(View.GONE);
			findViewById(R.id.btn_recover_passwd_submit).setVisibility(
					View.GONE);
			nickname.setVisibility(View.VISIBLE);
			nickname.setText(getIntent().getStringExtra("nickname"));

			ivAvatar.setVisibility(View.VISIBLE);

			String avatarUrl = getIntent().getStringExtra("avatar");
			// An avatar is downloaded only for a non-empty URL; otherwise avatarPath stays null.
			if (null != avatarUrl && avatarUrl.length() > 0) {
				downloadAndDisplayAvatar(getIntent().getStringExtra("avatar"));
			}

		} else {
			// caller == CALLER_REGISTER
			reSendSignUpCode(findViewById(R.id.btn_send_code));
		}
	}

	private void downloadAndDisplayAvatar(String remoteAvatarUrl) {

		// tempFile must be set before its path is read on the next line.
		getTempFile();

		avatarPath = tempFile.getAbsolutePath();
		CallApi.downloadImage(remoteAvatarUrl,
				new Response.Listener<Bitmap>() {
					@Override
					public void onResponse(Bitmap response) {
						try {
							// 保存到本地
							OutputStream out = new FileOutputStream(tempFile);
							response.compress(Bitmap.CompressFormat.JPEG, 100, out);

							ivAvatar.setImageBitmap(response);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}

					}
				}, AVATAR_MAX_WIDTH, AVATAR_MAX_HEIGHT);

	}

	/**
	 * Submit sign up code onclick event
	 * 
	 * @param view
	 */
	public void next(View view) {
		// Only the first failing visible field gets an error, and nothing is sent. For example, in
		// register mode with a matching code and an empty password, only the password error
		// appears.
		if (code.getVisibility() == View.VISIBLE
				&& !code.getText().toString().equals(message)) {
			code.setError(getString(R.string.msg_invalid_code));
			code.requestFocus();
		} else if (passwd.getVisibility() == View.VISIBLE
				&& passwd.getText().length() == 0) {
			passwd.setError(getString(R.string.msg_invalid_pass));
			passwd.requestFocus();
		} else if (passwd2.getVisibility() == View.VISIBLE
				&& !passwd2.getText().toString().equals(passwd.getText().toString())) {
			passwd2.setError(getString(R.string.prompt_not_equal_password));
			passwd2.requestFocus();
		}

		else if (nickname.getVisibility() == View.VISIBLE) {
			if (nickname.getText().length() == 0) {
				nickname.setError(getString(R.string.msg_invalid_nickname));
				nickname.requestFocus();
			} else {
				// check nickname is valid or not
				HashMap<String, String> params = new HashMap<>();
				params.put("requestCommand", "JudyeNickName");
				params.put("userid", BraroRia.userId);
				// The server gets the URI-encoded nickname, while mNickname below keeps the raw
				// text.
				params.put("nickname",
						CallApi.encodeUri(nickname.getText().toString()));

				CallApi.callApi(params, new CallApi.ApiResponseListener() {
					@Override
					public void onSuccess(JSONObject response) {
						// 检查昵称成功，检查验证码成功，注册
						mNickname = nickname.getText().toString();

						// Only register mode creates an account first; third-party mode goes
						// directly to profile completion.
						if (caller == CALLER_REGISTER) {
							signUp();
						} else if (caller == CALLER_THIRD_PARTY) {
							completeProfile();
						}
					}

					@Override
					public void onFail(JSONObject response) {

						Log.d(TAG, response.toString());
						nickname.setError(getString(R.string.msg_invalid_nickname));
						nickname.requestFocus();
					}
				});
			}
		}

		else if (caller == CALLER_RECOVER_PASSWD) {
			HashMap<String, String> params = new HashMap<>();
			params.put("requestCommand", "FindPsw");
			params.put("info", mobile);
			params.put("newpsw", passwd.getText().toString());
			CallApi.callApi(params, new CallApi.ApiResponseListener() {
				@Override
				public void onSuccess(JSONObject response) {
					Intent intent = new Intent(mContext, FrontPageActivity.class);
					// CLEAR_TOP drops activities above an existing FrontPageActivity, and finish()
					// also closes this screen.
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});
		}

	}

	/**
	 * Registers the user, logs in and opens the profile completion screen.
	 */
	private void signUp() {
		// Chains NewRegister, then Login with the same phone and password, then completeProfile,
		// each step starting only in the previous step's onSuccess.
		HashMap<String, String> params = new HashMap<>();
		params.put("requestCommand", "NewRegister");
		params.put("phone", mobile);
		params.put("psw", passwd.getText().toString());
		CallApi.callApi(params, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				// Separate map for the login request; it shadows the outer one.
				HashMap<String, String> params = new HashMap<>();
				params.put("requestCommand", "Login");
				params.put("isthird", "0");
				params.put("loginname", mobile);
				params.put("password", passwd.getText().toString());

				// automatically log in after registration
				CallApi.callApi(params, new CallApi.ApiResponseListener() {
					@Override
					public void onSuccess(JSONObject response) {
						JSONObject data = response.optJSONObject("data");
						// Without a "data" object, BraroRia.userId keeps its old value, but
						// completeProfile still runs.
						if (null != data) {
							BraroRia.userId = data.optString("userid");
							// The id is saved under Const.PREF_USER_ID with apply(), which writes
							// in the background.
							getSharedPreferences(Const.PREF_SETTINGS,
									Context.MODE_PRIVATE)
									.edit()
									.putString(Const.PREF_USER_ID, BraroRia.userId)
									.apply();
						}

						completeProfile();
					}
				});
			}

			@Override
			public void onFail(JSONObject response) {
				Toast.makeText(
						mContext,
						getString(R.string.msg_signup_failed)
								+ response.optString("message"), Toast.LENGTH_SHORT)
						.show();
			}
		});
	}

	/**
	 * Sends the nickname and the possibly null avatar path to CompleteProfileActivity without
	 * finishing this screen.
	 */
	private void completeProfile() {
		Intent intentCompletedProfile = new Intent(mContext,
				CompleteProfileActivity.class);
		intentCompletedProfile.putExtra("nickname", mNickname);
		intentCompletedProfile.putExtra("avatarPath", avatarPath);
		startActivity(intentCompletedProfile);
	}

	/**
	 * Resend sign up code onclick event
	 * 
	 * @param view
	 */
	public void reSendSignUpCode(View view) {
		// The view must be a Button; onCreate passes btn_send_code.
		final Button btn_send_code = (Button) view;
		// disable when run timer
		btn_send_code.setClickable(false);
		HashMap<String, String> params = new HashMap<>();
		params.put("requestCommand", "SendMessage");
		params.put("info", mobile);
		// The timer below starts whether or not this request succeeds; on failure, message keeps
		// its earlier value.
		params.put("type", "1");
		CallApi.callApi(params, new CallApi.ApiResponseListener() {
			@Override
			public void onSuccess(JSONObject response) {
				message = response.optString("message");
			}
		});
		// Runs 60 s with 1 s ticks. The label shows whole seconds by integer division, so 59,400
		// ms left shows "(59)".
		CountDownTimer countDownTimer = new CountDownTimer(60 * 1000, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				long longSec = millisUntilFinished / 1000;
				btn_send_code.setText(getText(R.string.resend_sign_up_code)
						+ " (" + longSec + ")");
			}

			@Override
			public void onFinish() {
				// enable when timer finished
				btn_send_code.setClickable(true);
				// Both clickable and enabled are restored so the button works again however it was
				// turned off.
				btn_send_code.setEnabled(true);
				btn_send_code.setText(getText(R.string.resend_sign_up_code));
			}
		};
		countDownTimer.start();
	}

	/**
	 * 修改头像
	 * 
	 * @param view
	 */
	public void newAvatar(View view) {
		// Item 0 opens the camera and any other item opens the gallery. Request codes are 2000 for
		// the camera, 2010 for the gallery and 2020 for the crop.
		new AlertDialog.Builder(this)
				.setTitle("编辑头像")
				.setItems(getResources().getStringArray(R.array.set_image_list),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									// The camera writes into this path through EXTRA_OUTPUT, so
									// the 2000 result is read from imagePath rather than from the
									// returned intent.
									imagePath = ImageUtil
											.selectPicFromCamera(getApplicationContext());
									Intent intent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									intent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(new File(imagePath)));
									startActivityForResult(intent, 2000);

								} else {

									Intent intent = new Intent(
											Intent.ACTION_PICK, null);
									intent.setDataAndType(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											"image/*");
									startActivityForResult(intent, 2010);
								}
							}
						})
				.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Cancelled or failed results are ignored for every request code.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 2000:
				// imagePath may come from onRestoreInstanceState if the activity was recreated
				// while the camera was open.
				startPhotoZoom(Uri.fromFile(new File(imagePath)));
				break;
			case 2010:
				if (data != null) {

					startPhotoZoom(data.getData());
				}
				break;
			case 2020:
				if (data != null) {

					// Crop result: it first decodes the file at the returned URI's path, and falls
					// back to the "data" bitmap extra, which "return-data" asks the crop activity
					// to include.
					Bitmap bitmap = null;
					Uri uri = data.getData();
					if (uri != null) {
						bitmap = BitmapFactory.decodeFile(uri.getPath());
					}
					if (bitmap == null) {
						Bundle bundle = data.getExtras();
						if (bundle != null) {
							bitmap = (Bitmap) bundle.get("data");
							if (bitmap != null) {
								ByteArrayOutputStream outStream = new ByteArrayOutputStream();
								bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
										outStream);
							}
						}
					}
					if (bitmap != null) {
						try {
							ivAvatar.setImageBitmap(bitmap);
							// avatarPath is set before the save, and an IOException is only
							// printed.
							avatarPath = tempFile.getAbsolutePath();
							ImageUtil.saveBitmap(avatarPath, bitmap);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}

				break;
			default:
				break;
			}

		}
	}

	/**
	 * Requests a square 1:1 crop at 300×300 that is written to tempFile, with the result handled
	 * under code 2020.
	 */
	public void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", AVATAR_MAX_WIDTH);
		intent.putExtra("outputY", AVATAR_MAX_HEIGHT);

		getTempFile();

		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("return-data", true);
		startActivityForResult(intent, 2020);
	}

	/**
	 * Always the same name "0.jpg" in the directory from ImageUtil.getFileAddress, so each new
	 * avatar overwrites the previous one.
	 */
	private void getTempFile() {
		tempFile = new File(ImageUtil.getFileAddress(0, "braroRia", mContext),
				"0" + ".jpg");
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("imagePath", imagePath);
		// The temp file path is stored so that tempFile can be rebuilt after the activity is
		// recreated.
		outState.putString("head", ImageUtil.getFileAddress(0, "braroRia",
				mContext) + "0" + ".jpg");
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// Restores both paths so that onActivityResult can find the camera and crop files after
		// recreation.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
			tempFile = new File(savedInstanceState.getString("head"));
		}
	}
}
