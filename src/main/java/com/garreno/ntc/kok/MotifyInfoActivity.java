/*
 * An Android screen for editing the signed-in user's profile: nickname, city, gender, birthday,
 * head image and a chosen "masterpiece" record. onCreate reads a UserData from the launching
 * intent, initWidget binds the views and fills them through updateUI, and actionEven attaches the
 * click and focus handlers. A head image comes from the camera or gallery via fetchPhoto;
 * onActivityResult checks it and shows it, with the path carried in the static headImageUrl. On
 * confirm, checkInfo validates the fields, which are then packed into extras for
 * UploadHeadImageService before the activity finishes. Several static fields (headImageUrl, index,
 * recordId, firstOpenBestDlg) outlive any one instance.
 */
package com.garreno.ntc.kok;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.View.OnLongClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garreno.ntc.kok.service.UploadHeadImageService;
import com.garreno.ntc.parser.ImageData;
import com.garreno.ntc.parser.RecordData;
import com.garreno.ntc.parser.UserData;
import com.garreno.ntc.widget.RecyclableImageView;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import unnamed.CommonUtils;
import unnamed.MessageDialog;
import unnamed.RecordListParser;
import unnamed.RestrictedDatePickerDialog;
import unnamed.SingleSelectionDialog;
import unnamed.ThreadedTask;

public class MotifyInfoActivity extends Activity implements OnClickListener {
	/**
	 * Request codes for startActivityForResult; onActivityResult dispatches on IMAGE_CAMERA and
	 * IMAGE_LIB.
	 */
	public static final int IMAGE_ZOOM=1001,IMAGE_CAMERA=1002,IMAGE_LIB=1003;
	private String TAG = "MotifyInfoActivity";

	private TextView sexFemale, sexMale, confirmBtn;
	EditText setNicname, setAddress, setBirthday, setMaster;

	private RecyclableImageView profileImg;

	/**
	 * Static path of the pending head image: fetchPhoto points it at the camera output file,
	 * onActivityResult replaces or restores it, and confirm sends it as headImagePath and then
	 * clears it to null.
	 */
	public static String headImageUrl = null;
	private ImageView backBtn;
	private ThreadedTask synHTTP;

	String name, address;
	private Calendar now;
	private static RecordListParser parser = new RecordListParser(); 

	RestrictedDatePickerDialog datePickerDialog;
	private List recordList;
	/**
	 * Position in the song dialog's list picked as masterpiece; -1 means nothing picked.
	 * initWidget resets it, and the first button in singleDialog reads it.
	 */
	public static int index = -1;
	/**
	 * Id of the chosen masterpiece record, seeded from mUserData.masterpiece in initWidget or ""
	 * when there is none, and sent as recordId on confirm.
	 */
	public static String recordId;
	public static boolean firstOpenBestDlg = true;
	private AlertDialog finishDialog = null;
	private String birthday;
	boolean hasImage = false;	// 标记是否设置头像
	String pickedImagePath;	// path of the image currently shown after a pick
	boolean change = false;	// 是否改变歌曲
	/**
	 * Url of the first image of the record picked in singleDialog; stays null if nothing is picked
	 * or the record has no images.
	 */
	String picUrl;
	
	UserData mUserData;
	ProgressDialog progressDialog;

	/**
	 * Validates name, then address, which the confirm handler copies from the fields just before
	 * calling; only the first failure is toasted, and true is returned only when both pass.
	 */
	final boolean checkInfo() {
		boolean passed = false;
		if (!CommonUtils.isValidUsername(name)) {
			Toast.makeText(this, getText(R.string.err_invalid_nickname),
					Toast.LENGTH_SHORT).show();
		} else if (!CommonUtils.isValidDisplayName(address)) {
			Toast.makeText(this, getText(R.string.err_invalid_city),
					Toast.LENGTH_SHORT).show();
		} else {
			passed = true;
		}
		return passed;
	}

	/**
	 * Shows a two-icon dialog: the left icon starts the camera writing to a new file, the right
	 * icon opens a gallery chooser. Either result arrives in the calling activity's
	 * onActivityResult under IMAGE_CAMERA or IMAGE_LIB; the dialog closes after either choice.
	 */
	public static void fetchPhoto (final Activity activity, String title) {
		final MessageDialog dialog = new MessageDialog(activity, title);
		dialog.show();
		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.left_icon:
					String timestamp = DateFormat.format("yyyyMMddhhmmss",
							new Date()).toString();
					// Set before the camera starts, so onActivityResult can find the file the
					// camera writes.
					headImageUrl = KOKApplication.imageStorage
							.getImagePath(timestamp) + ".jpg";
					Intent intent;
					try {
						File file = new File(headImageUrl);
						if (!file.exists()) {
							// The parent folder must exist for the camera app to write its output
							// file.
							file.getParentFile().mkdirs();
						}
						// 添加指定的存储位置，此时返回的数据将会是全尺寸的图片
						Uri uri = Uri.fromFile(file);
						/**
						 * 调用系统的拍照功能
						 */
						intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
						activity.startActivityForResult(intent, IMAGE_CAMERA);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
					}
					dialog.dismiss();
					break;

				case R.id.right_icon:
					intent = new Intent();
					// 跳转到相册的路径
					intent.setType("image/*");
					intent.setAction(Intent.ACTION_GET_CONTENT);
					Intent wrapperIntent = Intent.createChooser(intent, "选择图片");
					activity.startActivityForResult(wrapperIntent, IMAGE_LIB);

					dialog.dismiss();
					break;

				default:
					break;
				}
			}

		};

		dialog.getLeftIcon().setOnClickListener(listener);
		dialog.getRightIcon().setOnClickListener(listener);
	}

	/**
	 * Asks whether to leave without saving. The dialog is built once and reused, and shown only
	 * when not already showing, so repeated back presses do not stack dialogs.
	 */
	final void finishConfirm() {
		if (finishDialog == null) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.set_finishinfo);
			builder.setTitle(R.string.finish_register);
			builder.setPositiveButton(R.string.yes,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
							// Clearing the static path keeps an unsaved pick from carrying over
							// into a later visit.
							headImageUrl = null;
						}
					});
			builder.setNegativeButton(R.string.no,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					});
			finishDialog = builder.create();
		}
		if (!finishDialog.isShowing()) {
			finishDialog.show();
		}
	}

	/**
	 * Reads gender from the female view's tag written by setSexUI: 2 when the tag is true or not
	 * yet set, 1 when it is false.
	 */
	final int getSex() {
		int sex;
		if (sexFemale.getTag() == null) {
			sex = 2;
		} else if ((Boolean) sexFemale.getTag()) {
			sex = 2;
		} else {
			sex = 1;
		}
		return sex;
	}

	/**
	 * 1 selects male; any other value, such as 0 or 2, selects female. The tags store the state
	 * that getSex reads back.
	 */
	private void setSexUI(int sex) {
		if (sex == 1) {
			sexFemale.setBackgroundResource(R.drawable.sex_unsel_left);
			sexFemale.setTag(false);

			sexMale.setBackgroundResource(R.drawable.sex_sel_right);
			sexMale.setTag(true);
		} else {
			sexFemale.setBackgroundResource(R.drawable.sex_sel_left);
			sexFemale.setTag(true);

			sexMale.setBackgroundResource(R.drawable.sex_unsel_right);
			sexMale.setTag(false);
		}
	}

	/**
	 * Fills the fields from mUserData; with mUserData null only the default bitmap is set.
	 */
	private void updateUI() {
		profileImg.setDefaultBitmapNotClearInfo(KOKApplication.imageStorage.defaultBitmap);
		if (mUserData != null) {
			if(mUserData.masterpiece != null && mUserData.masterpiece.songData != null) {
				setMaster.setText(mUserData.masterpiece.songData.songName);
			}
			setNicname.setText(CommonUtils.removeTrailingBracket(mUserData.userName));
			setAddress.setText(mUserData.city);
			// The birthday text is the y-M-d string built from KOKApplication in initWidget, not a
			// value from mUserData.
			setBirthday.setText(birthday);
			// The server head image loads only while no local image has been picked, so a fresh
			// pick is not overwritten.
			if(!hasImage && !TextUtils.isEmpty(mUserData.headUrl)) {
				Bundle bundle = new Bundle();
				bundle.putBoolean("_round_bitmap_", true);
				profileImg.setImageInfo(CommonUtils.toSizedImageUrl(mUserData.headUrl, 2), bundle);
			}
			setSexUI(mUserData.gender);
		}
	}

	/**
	 * One click handler serves the photo, confirm and back views; the masterpiece and birthday
	 * fields take no keyboard input and open dialogs when they gain focus.
	 */
	public void actionEven() {
		OnClickListener o = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.motifyInfoProfileImg:
					MotifyInfoActivity.fetchPhoto(MotifyInfoActivity.this, "头像设置");
					break;
				case R.id.confirm:
					// 在这里统一检查数据合法性
					MobclickAgent.onEvent(MotifyInfoActivity.this, "k_motify_save");
					// Copied before checkInfo, which validates these fields rather than reading
					// the views.
					name = setNicname.getText().toString();
					address = setAddress.getText().toString();
					if (checkInfo()) {
						Bundle data = new Bundle();
						data.putString("name", name);
						data.putInt("sex", getSex());
						data.putString("city", setAddress.getText().toString());
						// The field shows the KOKApplication date as y-M-d; the server and
						// UploadHeadImageService take the birthday in epoch seconds.
						now.set(KOKApplication.year, KOKApplication.mounth - 1, KOKApplication.day);
						// Calendar.set keeps the hour, minute, second and millisecond that now had
						// at creation, so the value carries that time of day; for example 2000-1-2
						// becomes month index 0, and the millis are truncated to whole seconds.
						data.putString("birthday", String.valueOf(now.getTimeInMillis() / 1000));
						data.putString("headImagePath",
								headImageUrl);
						data.putString("recordId", recordId);
						data.putString("songName", setMaster.getText().toString());
						data.putBoolean("isChanged", change);
						data.putString("picUrl", picUrl);
						
						final Intent service = new Intent(MotifyInfoActivity.this,
								UploadHeadImageService.class);
						service.putExtras(data);
						// The whole UserData travels as a parcelable next to the individual
						// extras.
						service.putExtra("userdata", mUserData);
						startService(service);
						// Reset after the path is already in the service's extras, so the next
						// visit starts with no pending image.
						headImageUrl = null;
						hasImage = false;
						finish();
					}
					break;

				case R.id.back:
					MobclickAgent.onEvent(MotifyInfoActivity.this, "k_motify_back");
					finishConfirm();
					break;

				default:
					break;
				}
			}
		};
		profileImg.setOnClickListener(o);
		confirmBtn.setOnClickListener(o);
		backBtn.setOnClickListener(o);
		
		// TYPE_NULL keeps the soft keyboard away, and the long-click listener returns true to
		// consume long presses, so the field only reacts by opening the song dialog on focus.
		setMaster.setInputType(InputType.TYPE_NULL);
		setMaster.setOnLongClickListener(new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				return true;
			}
		});
		setMaster.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if(hasFocus) {
					MobclickAgent.onEvent(MotifyInfoActivity.this, "k_profile_master");
					singleDialog();
				}
			}
		});
		
		setBirthday.setInputType(InputType.TYPE_NULL);
		setBirthday.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					MobclickAgent.onEvent(MotifyInfoActivity.this, "k_motify_brithday");
					// The picker starts at the KOKApplication date, with the stored 1-based month
					// converted to the 0-based month the dialog expects.
					datePickerDialog = new RestrictedDatePickerDialog(
							MotifyInfoActivity.this,
							new DatePickerDialog.OnDateSetListener() {

								@Override
								public void onDateSet(DatePicker view,
										int year, int monthOfYear, int dayOfMonth) {
									// Picking 5 March 2001 gives monthOfYear 2, so the field shows
									// "2001-3-5" and KOKApplication.mounth becomes 3.
									setBirthday.setText(year
											+ "-" + (monthOfYear + 1)
											+ "-" + dayOfMonth);

									KOKApplication.year = year;
									KOKApplication.mounth = monthOfYear + 1;
									KOKApplication.day = dayOfMonth;
								}
							}, KOKApplication.year,
							KOKApplication.mounth - 1,
							KOKApplication.day);
					datePickerDialog
							.setOnDismissListener(new OnDismissListener() {

								@Override
								public void onDismiss(DialogInterface dialog) {
									// Moving focus away lets the birthday field gain focus again,
									// and so reopen the picker, on the next tap.
									setAddress.requestFocus();
								}

							});
					datePickerDialog.show();
				}
			}
		});
	}

	public String getPath(Uri uri) {
		String path = null;

		String[] projection = {MediaStore.Images.Media.DATA};
		Cursor cursor = null;

		if (uri.toString().contains("file:///")) {
			Uri mediaUri = Uri
					.parse("content://media/external/images/media");

			Cursor c = managedQuery(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null,
					null, null, MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
			c.moveToFirst();
			Uri mediaUri2 = null;
			while (!c.isAfterLast()) {
				String bucketName = c.getString(c
						.getColumnIndex(MediaStore.Images.ImageColumns.DATA));

				if (uri.getPath().equals(bucketName)) {
					mediaUri2 = Uri.withAppendedPath(mediaUri, ""
							+ c.getInt(c
									.getColumnIndex(MediaStore.Images.ImageColumns._ID)));
					break;

				}
				c.moveToNext();

			}
			if (mediaUri2 == null) {
				return null;
			}

			cursor = managedQuery(mediaUri2, projection, null, null, null);
		} else {
			cursor = managedQuery(uri, projection, null, null, null);
		}

		if (cursor != null) {
			startManagingCursor(cursor);
			int column_index = cursor
					.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index >= 0 && cursor.moveToFirst()) {
				path = cursor.getString(column_index);
			}

		}

		return path;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personal_info);
		Intent intent = getIntent();
		// Without the userdata extra mUserData stays null; initWidget, updateUI and singleDialog
		// check for that.
		if (intent != null) {
			mUserData = (UserData) intent.getParcelableExtra("userdata");
		}
		// Reset on each creation; either button of the song dialog sets it to false.
		firstOpenBestDlg = true;

		initWidget();

		actionEven();
	}

	/**
	 * Views must be found and the birthday string built before updateUI runs at the end, since it
	 * fills those views.
	 */
	public void initWidget() {
		if(mUserData != null && mUserData.masterpiece != null) {
			recordId = mUserData.masterpiece.id;
		}else {
			recordId = "";
		}
		index = -1;
		sexFemale = (TextView) findViewById(R.id.femaleSel);
		sexMale = (TextView) findViewById(R.id.maleSel);
		sexFemale.setOnClickListener(this);
		sexMale.setOnClickListener(this);

		profileImg = (RecyclableImageView) findViewById(R.id.motifyInfoProfileImg);

		setBirthday = (EditText) findViewById(R.id.setBirth);
		// Holds the creation time; the confirm handler overwrites only its date fields.
		now = Calendar.getInstance();
		birthday = KOKApplication.year + "-" + KOKApplication.mounth + "-"
				+ KOKApplication.day;

		setAddress = (EditText) findViewById(R.id.setAddress);
		setAddress.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only warns, and only when the length is exactly 15; the text is neither trimmed
				// nor blocked.
				if (temp.length() == 15) {
					Toast.makeText(MotifyInfoActivity.this,
							"已达最大字数限制", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});
		
		setMaster = (EditText)findViewById(R.id.setMaster);

		setNicname = (EditText) findViewById(R.id.setNickname);
		setNicname.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
				temp = s;
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Counts bytes in the platform default charset, so multi-byte characters weigh
				// more: under UTF-8 each Chinese character takes 3 bytes and 11 of them (33 bytes)
				// pass the limit. Going over drops focus and hides the keyboard but keeps the
				// text.
				int counter = temp.toString().getBytes().length;
				if (counter > 30) {
					setNicname.clearFocus();
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(setAddress.getWindowToken(), 0);
					Toast.makeText(MotifyInfoActivity.this,
							"已达最大字数限制", Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		confirmBtn = (TextView) findViewById(R.id.confirm);
		backBtn = (ImageView) findViewById(R.id.back);
		new IntentFilter("FINISH");

		updateUI();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancel or failure restores the last accepted path, so an empty camera file is never uploaded.
		if (resultCode != RESULT_OK) {
			headImageUrl = pickedImagePath;
			return;
		}

		// pickedImagePath records the last accepted image so any later rejected result can restore
		// headImageUrl to it.
		switch (requestCode) {
		case IMAGE_CAMERA:
			profileImg.setDefaultBitmapNotClearInfo(KOKApplication.imageStorage.defaultBitmap);
			// The camera path is kept only if isImageFile accepts what the camera wrote; otherwise
			// the previous pick is restored.
			if (CommonUtils.isImageFile(headImageUrl)) {
				Bundle bundle = new Bundle();
				// The image is decoded to a third of the screen width and drawn round.
				bundle.putInt("_kok_exp_width_", KOKApplication.ScreenWidth / 3);
				bundle.putBoolean("_round_bitmap_", true);
				profileImg.setImageInfoByLocalFile(headImageUrl, bundle);
				profileImg.setVisibility(View.VISIBLE);
				hasImage = true;
				pickedImagePath = headImageUrl;
			} else {
				headImageUrl = pickedImagePath;
			}
			break;
		case IMAGE_LIB:
			if (data != null) {
				profileImg.setDefaultBitmapNotClearInfo(KOKApplication.imageStorage.defaultBitmap);

				Uri sdCardUri = data.getData();
				if (sdCardUri != null) {
					// getPath returns null for uris it cannot resolve; that case restores the
					// previous pick and toasts.
					headImageUrl = getPath(sdCardUri);

					if (headImageUrl != null) {
						if (CommonUtils.isImageFile(headImageUrl)) {
							Bundle bundle = new Bundle();
							bundle.putInt("_kok_exp_width_", KOKApplication.ScreenWidth / 3);
							bundle.putBoolean("_round_bitmap_", true);
							profileImg.setImageInfoByLocalFile(headImageUrl, bundle);
							profileImg.setVisibility(View.VISIBLE);
							hasImage = true;
							pickedImagePath = headImageUrl;
						} else {
							headImageUrl = pickedImagePath;
							Toast.makeText(this, "请选择图片文件",
									Toast.LENGTH_SHORT).show();
						}
					} else {
						headImageUrl = pickedImagePath;
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(MotifyInfoActivity.this,
										"请选择图片文件", Toast.LENGTH_SHORT)
										.show();
							}
						});
					}
				}
			}
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		finishConfirm();
	}

	/**
	 * Gender selection; the activity itself is registered as listener on both sex views in
	 * initWidget.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.maleSel:
			MobclickAgent.onEvent(MotifyInfoActivity.this, "k_motify_male");
			int sex = 1;
			setSexUI(sex);
			break;
		case R.id.femaleSel:
			MobclickAgent.onEvent(MotifyInfoActivity.this, "k_motify_female");
			sex = 2;
			setSexUI(sex);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Touches no child view consumes hide the soft keyboard, using the address field's window
	 * token.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(setAddress.getWindowToken(), 0);
		return super.onTouchEvent(evt);
	}

	/**
	 * Opens the song picker over recordList; "-1" and "0" are passed as song and user ids when
	 * there is no masterpiece or no user data. The second button closes without choosing, and the
	 * first applies the entry at index.
	 */
	public void singleDialog() {
		String mSongId = "-1";
		String mUserId = "0";
		if(mUserData != null) {
			mUserId = mUserData.userId;
			if(mUserData.masterpiece != null) {
				mSongId = mUserData.masterpiece.id;
			}
		}
		final SingleSelectionDialog dialog = new SingleSelectionDialog(MotifyInfoActivity.this, 
				R.style.SingleSelectionDialogTheme, recordList, mSongId, mUserId);
		dialog.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface arg0) {
				setNicname.requestFocus();
			}
		});
		dialog.show();
		if(dialog.getSecondButton() != null) {
			dialog.getSecondButton().setOnClickListener(new OnClickListener() {		// 暂不设置
				@Override
				public void onClick(View v) {
					setNicname.requestFocus();
					firstOpenBestDlg = false;
					dialog.dismiss();
				}
			});
		}
		if(dialog.getFirstButton() != null) {
			dialog.getFirstButton().setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					firstOpenBestDlg = false;
					if(index == -1) {
						dialog.dismiss();
						setNicname.requestFocus();
					}else {
						// A record without songData is shown under a fixed placeholder name.
						if(((RecordData) dialog.getSongs().get(index)).songData == null) {
							setMaster.setText("未知歌曲");
						}else {
							setMaster.setText(((RecordData) dialog.getSongs().get(index)).songData.songName);
						}
						recordId = ((RecordData) dialog.getSongs().get(index)).id;
						if(!CommonUtils.isCollectionEmpty(
								((RecordData) dialog.getSongs().get(index)).songImageDataList)) {
							picUrl = ((ImageData) ((RecordData) dialog.getSongs().get(index)).songImageDataList.get(0)).url;
						}
						
						// change becomes true when the picked id differs from the current
						// masterpiece, or when none existed and recordId is not null; once set it
						// is never reset, even if the original is picked again.
						if(mUserData != null && mUserData.masterpiece != null) {
							if (!mUserData.masterpiece.id.equals(recordId)) {
								change = true;
							}
						}else if(recordId != null) {
							change = true;
						}
						dialog.dismiss();
						setNicname.requestFocus();
					}
				}
			});
		}
	}
}
