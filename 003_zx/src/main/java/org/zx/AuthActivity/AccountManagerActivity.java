/*
 * Shows the signed-in account and lets the user manage it: the current user's JSON string, read
 * from AuthApiClient into currentUser, fills the name, avatar and QQ/Sina bind rows. Helper
 * listener classes and background tasks call back into the package-private methods to bind or
 * unbind, change the avatar, check for updates and report results. The avatar change chains
 * activity results: album (1000) or camera (2000) leads to crop (3000), then AvatarUploadTask. The
 * result fields record what happened, and onBackPressed returns them. onCreate must build the
 * views before onResume's refreshes touch them.
 */
package org.zx.AuthActivity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.zx.AuthComp.AuthApiClient;
import org.zx.AuthComp.R;
import org.zx.AuthComp.ResultDialogHelper;
import org.zx.AuthComp.ZXSSOApplication;
import org.zx.authenticator4android.AccountHelper;
import org.zx.config.AuthConfig;
import org.zx.image.BitmapLoader;
import org.zx.qqlogin.SinaAccountManager;
import org.zx.qqlogin.SinaUserInfo;
import org.zx.qqlogin.TencentAccountManager;
import org.zx.qqlogin.TencentUserInfo;
import org.zx.sso.DbHelper;
import org.zx.sso.UserJson;
import org.zx.update.CheckUpdateTask;
import org.zx.update.ExternalLinks;
import org.zx.update.UpdateListener;

@SuppressLint({ "NewApi", "NewApi" })
public class AccountManagerActivity extends Activity implements UpdateListener {
	
	// Looked up in initViews; refreshAccountInfo toggles the visibility of the mod and regAdd
	// views.
	private View 				checkUpdateButton 	, 
								logoutButton 		, 
								modInfoButton		,
								modPwdButton		,
								regAddButton		, 
								regAddDescView ;
	
	
	private TextView			usrNameText			= null ;
	
	ImageView userPicView  = null;
	
	private TextView			qqNicknameText		= null , 
								sinaNicknameText	= null ;
	
	TextView qqBindText			= null , 
							 sinaBindText		= null ;
	
	private RelativeLayout 		qqBindLayout		= null ,
								sinaBindLayout		= null ;
	
	// Row labels loaded in initViews; a row shows unbindText when that service is bound and
	// bindText otherwise.
	String	 		bindText			= null ;
	private String	 		unbindText			= null ;
	
	// unbindQq starts a task only while this is null, so a second click does not launch a parallel
	// unbind.
	UnbindThirdPartyTask  unbindQqTask				= null ;
	
	String    			authToken			= null ;
	
	private 			SinaAccountManager  sinaBindHelper = null ; 
	private 			TencentAccountManager qqBindHelper = null ; 
	
	// Both flags are cleared in switchToast's finally block, whatever the outcome.
	boolean unbindInProgress = false ;
	private boolean bindInProgress = false ;
	
	UnbindTask2  unbindSinaTask 				= null ;
	
	AuthApiClient authManager = null;
	
	String currentUser = null;
	
	private ProgressDialog progressDialog = null ;
	
	TencentUserInfo qqInfo = null;
	
	private SinaUserInfo sinaInfo = null;
	
	// Result codes returned from onBackPressed: 1 means nothing changed and 0 means the matching
	// action succeeded.
	private int modifyInfoResult = 1;
	private int modifyPwdResult = 1;
	private int switchUserResult = 1;
	
	int signOutResult = 1;
	
	private int unbindResult = 1;
	
	private String invoker = null;
	
	
	private String logTag = "AccountManagerActivity" ;
	CheckUpdateTask checkUpdateTask ;
	ProgressDialog updateProgressDialog ;
	
	public static String appName = null;
	
	// Index 0 is the album and index 1 is the camera; the dialog listener receives the chosen
	// index.
	private String[] photoOptions = null ;
	// The camera and crop intents write into this file, and onActivityResult reads it back for
	// requests 2000 and 3000.
	File tmpPhotoFile = null ;

	
	
	public AccountManagerActivity() {
		super();

		// Created here so it exists before initViews hands it to the QQ and Sina account managers.
		handler = new AccountManagerHandler(this);
		
	}

	
	
	// Result 0 means success: the unbind is recorded, both views are reloaded from the account
	// store and a toast is shown. Any other code goes to ResultDialogHelper with the bind label.
	// The finally block resets both in-progress flags even when displaying the result throws.
	void switchToast(int result){
		try {
			if (progressDialog!=null) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if(result == 0){
				unbindResult = 0;
				refreshUserInfo();
				refreshAccountInfo();
				Toast.makeText(AccountManagerActivity.this, getString(R.string.dialog_unbind_success),Toast.LENGTH_LONG).show();
			}else {
				ResultDialogHelper.showResultDialog(this,result,R.string.comm_bind);
			}
		} catch (Exception e) {
			System.out.println("ThirdpartyManageActivity toastHandler e=" + e);
		}finally{
			this.unbindInProgress = false;
			this.bindInProgress = false ;
		}
	}

	// Set when an activity result continues the photo flow, so the following onResume does not
	// reload account data over the new preview; onResume clears it each time.
	private boolean skipRefresh = false;

	public void finishAccountResult(Integer result) {

		AuthApiClient  authClient = AuthApiClient.getInstance((Context) null) ;
		String user = authClient.getCurrentUser() ;
		String token = authClient.getLocalToken() ;

		Log.i(logTag, "sendResultToAndroidMgr mUser:" + user );
		String nickname = UserJson.getNickname(user) ;
		String email = UserJson.getEmail(user) ;
		String phone = UserJson.getMobile(user) ;
		
		Log.i(logTag, "sendResultToAndroidMgr mAuthtoken:" + user + ",nickname=" + nickname + 
				",email=" + email + ",phone=" + phone );
		
		String username = phone  != null ? phone : ( email != null ? email : nickname ) ;
		
		AccountHelper.saveAccount(token, username, getApplicationContext(), null );
		
		refreshUserInfo() ;
	}

	Handler handler = null;	

	
	
	private final int unusedZero = 0;
	private final int unusedOne = 1;
	
	// Returns null when the cache has no bytes for this hash or they do not decode.
	private Bitmap queryImage(int hash) {

		DbHelper db = DbHelper.getInstance(getApplicationContext());
		byte[] bytes = db.queryImage(hash);
		Bitmap b = null;
		
		if(null != bytes) {
			b = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
		}
		
		return b;
	}
	// A null bitmap is ignored. Only the width is compared with 50, so a bitmap 50 wide is stored
	// at its own height.
	void saveIconToCache(final int hash, Bitmap bitmap) {
		
		if(bitmap != null) {
			
			int size = 50;
			
			// icons are cached at 50x50
			Bitmap bmp = bitmap.getWidth() != size ? ThumbnailUtils.extractThumbnail(bitmap, size, size) : bitmap;
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();   
			bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);    
			DbHelper db = DbHelper.getInstance(getApplicationContext());
			
			db.insertImage(hash, baos.toByteArray());
		}
		
	}
	// PNG is lossless, so the quality argument of 0 does not reduce the image.
	private InputStream  bitmapToStream(Bitmap bmp) {

		ByteArrayOutputStream baos = new ByteArrayOutputStream();

		bmp.compress(Bitmap.CompressFormat.PNG, 0, baos);

		return new ByteArrayInputStream(baos.toByteArray());
	}
	// Chunk size in bytes for copying the PNG into the upload body.
	int bufferSize = 5120;


	String uploadUrlHint = "url will show here if upload success";

	
	// Returns the first run of four slash-separated digit groups, e.g. "/12/34/5/678" from
	// ".../img/12/34/5/678.png", or null if there is none.
	private String extractPathId(String curRemoteImgUrl) {
		Pattern p = Pattern.compile("/\\d+/\\d+/\\d+/\\d+") ;
		Matcher m= p.matcher(curRemoteImgUrl) ;
		return m.find() ? m.group() : null;
	}

	// POSTs the avatar as PNG bytes to the configured icon URL and reads the new address from the
	// "picUrl" response header. When the user already has a remote image, its path id goes in the
	// "orgUrl" header, and the method returns null after evicting the old cached icon. Otherwise
	// it returns the header value. Connection or stream failures propagate as IOException.
	String uploadIcon(Bitmap bitmap) throws IOException {
		
		String imgurl = null ;
		
		String curRemoteImgUrl = UserJson.getImgUrl(currentUser) ;
		
		String urlStr = AuthConfig.getInstance().getIconUrl() ;

		URL url = new URL(urlStr);
		HttpURLConnection con = (HttpURLConnection) url.openConnection();
		con.setConnectTimeout(120*1000);
		con.setDoInput(true);
		con.setDoOutput(true);
		con.setUseCaches(false);
		con.setRequestMethod("POST");
		String end = "/r/n";
		String boundary = "*****";
		if(curRemoteImgUrl != null ) {
			con.setRequestProperty("orgUrl", extractPathId(curRemoteImgUrl));
		}
		con.setRequestProperty("Connection", "Keep-Alive");
		con.setRequestProperty("Content-Type", "multipart/form-data, boundary="+boundary);

		// The connection is opened before the output stream is requested.
		con.connect(); 
		DataOutputStream ds = null;
		try {
		ds = new DataOutputStream(con.getOutputStream());

		byte[] buffer = new byte[bufferSize];

		InputStream is = bitmapToStream(bitmap);
		int bytesRead = -1 ;
		// Copies until read returns 0 or -1.
		while ((bytesRead = is.read(buffer, 0, bufferSize)) > 0) {
			System.out.println("KLM:bytesRead:bytesRead="+bytesRead);
			ds.write(buffer, 0, bytesRead);
		}
		ds.writeBytes("--" +boundary + "--" + end);
		is.close();
		ds.flush();
		ds.close();
		// Nulling the stream after it is closed keeps the finally block from closing it again.
		ds = null;


		// Read only after the body is flushed and closed, so the server has the whole image.
		imgurl = con.getHeaderField("picUrl") ;
		} finally {
			if (ds != null) {
				try { ds.close(); } catch (IOException e) { }
			}
			con.disconnect();
		}

		System.out.println("needn't update server if orgUrl not null orgUrl:"+curRemoteImgUrl);

		System.out.println("imgurl:"+ imgurl);
		if (curRemoteImgUrl != null) {
			// the address stays the same, so only the cached icon is dropped
			DbHelper.instance.deleteImage(curRemoteImgUrl.hashCode());
			imgurl = null;
		}
		
		return imgurl ;
	}

	private void showUnbindNotAllowed(){
		Toast.makeText(this, getString(R.string.toast_unallow_unbind), Toast.LENGTH_LONG).show();
	}
	// true means the account is already bound, so the row offers unbinding.
	private void setQqBindText(boolean bind){
		if(bind){
			qqBindText.setText(unbindText);
		}else{
			qqBindText.setText(bindText);
		}
	}

	// Stores the "invoker" extra, which is null when the caller did not supply it.
	private void readInvoker() {
		invoker = getIntent().getStringExtra("invoker");
		System.out.println("invoker:" + invoker);
	}

	// Confirming runs AccountConfirmListener; cancelling only closes the dialog.
	final void showConfirmDialog(String title, String msg) {
		new AlertDialog.Builder(this).setTitle(title).setMessage(msg)
		.setPositiveButton(getString(R.string.comm_confirm), new AccountConfirmListener(this))
		.setNegativeButton(R.string.comm_cancel, null).show();
	}

	// Must run after the constructor has set handler and before any refresh, because the refresh
	// methods write into the views looked up here. Both bind rows share one listener, as do the
	// account buttons and the avatar.
	private void initViews() {
		
		setContentView(R.layout.page_acc_manager);
		
		appName = getString(R.string.app_name);
		

		
		AccountManagerClickListener clickListener = new AccountManagerClickListener(this) ;
		
		checkUpdateButton = findViewById( R.id.acc_mng_check_update) ;
		logoutButton = findViewById(R.id.acc_mng_logout) ;
		modInfoButton = findViewById(R.id.acc_mng_mod_info) ;
		modPwdButton = findViewById(R.id.acc_mng_mod_pwd) ;

		regAddButton = findViewById( R.id.acc_mng_regadd_zteacc) ;
		regAddDescView  = findViewById( R.id.acc_mng_regadd_zteacc_des) ;
		
		usrNameText = (TextView) findViewById(R.id.acc_mng_usr_name) ;
		
		
		userPicView = (ImageView) findViewById(R.id.acc_mng_user_pic);
		userPicView.setOnClickListener(clickListener);
		// The avatar stays unclickable until updateImageClickable finds a phone or e-mail binding.
		userPicView.setClickable(false);
		
		checkUpdateButton.setOnClickListener(clickListener) ;
		logoutButton.setOnClickListener(clickListener) ;
		modInfoButton.setOnClickListener(clickListener) ;
		modPwdButton.setOnClickListener(clickListener) ;

		regAddButton.setOnClickListener(clickListener) ;

		this.qqNicknameText = (TextView) findViewById(R.id.qq_nickname_textview);
		this.sinaNicknameText = (TextView) findViewById(R.id.sina_nickname_textview);
		
		this.qqBindText = (TextView) findViewById(R.id.qq_bind_textview);
		this.sinaBindText = (TextView) findViewById(R.id.sina_bind_textview);
		
		BindToggleClickListener bindListener = new BindToggleClickListener(this);
		
		this.qqBindLayout = (RelativeLayout) findViewById(R.id.qq_bind_layout);
		this.sinaBindLayout = (RelativeLayout) findViewById(R.id.sina_bind_layout);
		
		this.qqBindLayout.setOnClickListener(bindListener);
		this.sinaBindLayout.setOnClickListener(bindListener);
		
		bindText = this.getString(R.string.bind_thirdpart_button);
		unbindText = this.getString(R.string.unbind_thirdpart_button);
		
		// The handler passed in is how these helpers report bind results back to this activity.
		qqBindHelper = new TencentAccountManager(this, handler);
		sinaBindHelper = new SinaAccountManager(this, handler);
		
		
		photoOptions = new String[2] ;
		photoOptions[0] = getString(R.string.dialog_item_choose_from_album) ;
		photoOptions[1] = getString(R.string.dialog_item_by_capture) ;

	}
	// true when neither a phone number nor an e-mail is bound
	private boolean hasNoBinding() {
		
		return ((UserJson.getMobile(currentUser) == null) && 
				   (UserJson.getEmail(currentUser) == null));
		
	}
	
	// Lets the avatar be changed only when the account has a phone number or e-mail.
	private void updateImageClickable() {
		System.out.println("KLM:initImageAction="+hasNoBinding());
		if( hasNoBinding() ){
			userPicView.setClickable(false);
		} else {
			userPicView.setClickable(true);
		}
	}

	
	// Rereads currentUser as a side effect and returns 0, 1 or 2: one for each of the Sina and QQ
	// extensions present. A null user gives 0.
	private int countBindings(){
		int totalCount = 0;
		currentUser = this.authManager.getCurrentUser();
		
		if(currentUser != null) {
			
			if(UserJson.getSinaExt(currentUser) != null){
				totalCount = 1;
			}

			if(UserJson.getTencentExt(currentUser) != null){
				totalCount = totalCount + 1;
			}
		}
		return totalCount;
	}
	
	// Both infos are cleared first so that a binding removed since the last refresh leaves no
	// stale nickname. With no current user the rows keep their previous text.
	final void refreshUserInfo() {
		sinaInfo = null;
		qqInfo = null;
		
		System.out.println("KLM:--dealInitcontent-userinfo="+currentUser);
		currentUser = this.authManager.getCurrentUser();
		
		if(currentUser != null) {
			
			String sinaUser = UserJson.getSinaExt(currentUser);
			if(sinaUser != null){
				sinaInfo = new SinaUserInfo(sinaUser);
			}
			
			String qqUser = UserJson.getTencentExt(currentUser);
			if(qqUser != null){
				qqInfo = new TencentUserInfo(qqUser);
			}
			
			if(sinaInfo != null){
				sinaNicknameText.setText(this.sinaInfo.getNickname());
				this.sinaBindText.setText(this.unbindText);
			}else{
				sinaNicknameText.setText(R.string.comm_sina_weibo);
				this.sinaBindText.setText(this.bindText);
			}
			
			if(qqInfo != null){
				qqNicknameText.setText(this.qqInfo.getNickname());
				this.setQqBindText(true);
			}else{
				qqNicknameText.setText(R.string.comm_tencent_qq);
				this.setQqBindText(false);
			}
			
			this.updateImageClickable();
		}
		
	}
	// Needs a local token and no running QQ task; the spinner opened here is dismissed by
	// switchToast.
	final void unbindQq(){
		
		this.authToken = authManager.getLocalToken();
		
		if(this.unbindQqTask == null && authToken != null){
			this.showProgressDialog(this.getString(R.string.dialog_unbind_title), this.getString(R.string.comm_waiting));
			this.unbindQqTask = new UnbindThirdPartyTask(AccountManagerActivity.this);
			this.unbindQqTask.execute();
		}
	}
	// A fresh token is read on each bind so the helper always gets the current one.
	final void bindQq(){
		this.authToken = authManager.getLocalToken();
		qqBindHelper.login(2, authToken);
	}
	
	// Token-bind mode is switched on before authorize starts the Sina flow.
	final void bindSina(){
		System.out.println("bindSina");
		sinaBindHelper.setUseTokenBind(true);
		sinaBindHelper.authorize();
	}
	
	final void unbindSina(){
		this.authToken = authManager.getLocalToken();
		if(this.unbindSinaTask == null && authToken != null){
			this.showProgressDialog(this.getString(R.string.dialog_unbind_title), this.getString(R.string.comm_waiting));
			this.unbindSinaTask = new UnbindTask2(AccountManagerActivity.this);
			this.unbindSinaTask.execute();
		}
	}
	// Replaces the progressDialog reference, which switchToast later dismisses and clears.
	private void showProgressDialog(String title, String msg){
		this.progressDialog = new ProgressDialog(this);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progressDialog.setMessage(msg);
		progressDialog.setTitle(title);
		progressDialog.show();
		progressDialog.setMax(10);
	}
	// Refuses to remove the last way to sign in. For example, with only Sina bound and neither
	// phone nor e-mail, countBindings gives 1 and a toast is shown; with QQ also bound it gives 2
	// and the confirm dialog opens. countBindings runs first and refreshes currentUser, which
	// hasNoBinding then reads.
	final void onSinaUnbindClick(){
		if(countBindings() == 1 && hasNoBinding()){
			showUnbindNotAllowed();
		}else{
			showUnbindConfirm(0);
		}
	}
	final void onQqUnbindClick() {
		if(countBindings() == 1 && hasNoBinding()){
			showUnbindNotAllowed();
		}else{
			showUnbindConfirm(1);
		}
	}
	// type 0 is Sina and 1 is QQ, as passed by the two click handlers. The dialog cannot be
	// dismissed without choosing a button.
	private void showUnbindConfirm(final int type){
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(R.string.dialog_unbind_title);
		builder.setMessage(R.string.dialog_conform_unbind_notice);
		builder.setPositiveButton(R.string.comm_confirm,
				  new AccountActionListener(AccountManagerActivity.this, type))
		.setNegativeButton(R.string.comm_cancel, new CloseDialogListener(this))
		.setCancelable(false).show();
	
	}
	// Icons are cached under the URL's hashCode. A cache miss starts BitmapLoader, whose result
	// arrives through AccountAvatarHandler; a null URL shows the launcher icon.
	private void loadUserIcon(String url){

		if(url != null) {
			
			Bitmap bp = queryImage(url.hashCode());
			
			if(null == bp) {
				new BitmapLoader(url, new AccountAvatarHandler(AccountManagerActivity.this)).execute();
			} else {
				userPicView.setImageBitmap(bp);
				userPicView.invalidate();
			}
			
		} else {
			userPicView.setImageDrawable(getResources().getDrawable(R.drawable.ic_launcher));
			userPicView.invalidate();
		}
	}
	private void setTextOrEmpty(TextView textview, String value) {
		if(value == null ){
			textview.setText("") ;
		}else {
			textview.setText(value) ;
		}
	}
	// Takes the auth component from the application object, then picks the avatar URL: the
	// account's own image, else the QQ 50-pixel figure, else the Sina image.
	final void refreshAccountInfo() {
		
		this.authManager = ((ZXSSOApplication)getApplication()).authComponent;
		
		if (this.authManager != null ) {
			System.out.println("KLM:auth.getUser is null?"+(this.authManager.getCurrentUser() == null));
			if ( this.authManager.getCurrentUser() != null
					) {
				
				currentUser =   this.authManager.getCurrentUser();

				if(currentUser != null){

					
					String imgUrl = UserJson.getImgUrl(currentUser);


					String qqExtUser = UserJson.getTencentExt(currentUser);
					if(qqExtUser != null){
						qqInfo = new TencentUserInfo(qqExtUser);
						if(null == imgUrl){
							imgUrl = qqInfo.getFigureUrl50();
						}
					}
					
					String sinaExtUser = UserJson.getSinaExt(currentUser);
					if(sinaExtUser != null){
						sinaInfo = new SinaUserInfo(sinaExtUser);
						if(null == imgUrl){
							imgUrl = sinaInfo.getImageUrl();
						}
					}
					
					// Ends true only when both phone and e-mail are empty and a QQ or Sina
					// nickname stands in as the name. For example, an account with only a QQ login
					// shows its QQ nickname, hides the password and info buttons, and offers the
					// register/add entry. An account with nothing at all shows an empty name and
					// keeps noBinding false.
					boolean noBinding = true ;
					
					String usrName = UserJson.getMobile(currentUser) ;
					
					if (usrName == null || usrName.length() <= 0 ) {
						usrName = UserJson.getEmail(currentUser) ;
						if (usrName == null || usrName.length() <= 0 ) {
							if (qqInfo != null) {
								usrName = qqInfo.getNickname() ;
							}else  if(sinaInfo != null ){
								usrName = sinaInfo.getNickname() ;
							}else {
								noBinding = false ;
							}
						}else {
							noBinding = false ;
						}
					}else {
						noBinding = false ;
					}
					
					setTextOrEmpty(usrNameText, usrName) ;

					if (noBinding) {
						modPwdButton.setVisibility(View.GONE);
						modInfoButton.setVisibility(View.GONE);
						regAddButton.setVisibility(View.VISIBLE);
						regAddDescView.setVisibility(View.VISIBLE);
					}else {
						modPwdButton.setVisibility(View.VISIBLE);
						modInfoButton.setVisibility(View.VISIBLE);
						regAddButton.setVisibility(View.GONE);
						regAddDescView.setVisibility(View.GONE);
					}
					
					
					loadUserIcon(imgUrl);

				}
			}
		}
	}
	
	// Lists photoOptions; the listener receives the tapped index.
	final void showChangeHeadDialog(){
		
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		
		builder.setTitle(this.getString(R.string.dialog_change_head_portrait)) ;
		builder.setItems( photoOptions , new AccountManagerDialogListener(this) ) ;
		
		{
			builder.create().show() ;
		}

	}
	// Uses the external storage root when its state is "mounted" and the app's files directory
	// otherwise, with the same file name in both cases. openFileOutput creates or empties
	// "myImage.jpg" in the files directory. A FileNotFoundException there is only logged, and the
	// file object is still returned.
	public File createTmpPhotoFile() throws IOException {
		File imageFile = null;
		String state = Environment.getExternalStorageState();
		System.out.println("KLM:createTmpPhotoFile-state=" + state);
		if (state.equals("mounted")){
			imageFile = new File(Environment.getExternalStorageDirectory(), "myImage.jpg");
		} else {
			imageFile = new File(getFilesDir(), "myImage.jpg");
		}
		FileOutputStream fos;
		try {
			fos = openFileOutput("myImage.jpg", Context.MODE_WORLD_READABLE
					+ Context.MODE_WORLD_WRITEABLE);
			fos.close();
		} catch (FileNotFoundException e) {
			System.out.println("FileNotFoundException-e=" + e);
		}

		return imageFile;
	}
	// Request code 1000 makes onActivityResult send the picked image to the crop step.
	final void pickPhotoFromAlbum() {
		System.out.println("KLM:getPhotoFromAlbum---");
		Intent intent = new Intent(Intent.ACTION_PICK, null);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		startActivityForResult(intent, 1000);				
	} 
	// The camera writes to tmpPhotoFile and is asked for no returned data, so onActivityResult
	// handles code 2000 from the file.
	final void takePhotoByCamera () {
		System.out.println("KLM:getPhotoByCamera");
		
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpPhotoFile));
		intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 1024*1024) ;
		intent.putExtra("return-data", false) ;
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		startActivityForResult(intent, 2000);				
	} 

	// The dialog is shown before the task starts; onUpdateResult cancels it.
	protected void checkUpdate() {
		this.showLoadingDialog();
		checkUpdateTask = new CheckUpdateTask(this, this) ;

		checkUpdateTask.execute() ;
	}
	
    private void showLoadingDialog() {
    	updateProgressDialog = new ProgressDialog(this);
    	updateProgressDialog.setTitle(R.string.dialog_update_title);
    	updateProgressDialog.setMessage(getResources().getString(R.string.comm_waiting));
    	updateProgressDialog.setButton(AlertDialog.BUTTON_POSITIVE, getResources().getString(R.string.comm_cancel), new AccountCancelListener(this));
    	updateProgressDialog.setCancelable(false);
    	updateProgressDialog.show();
	}
    
	// null means no newer version, a failed link means the check could not connect, and anything
	// else offers the update.
	@Override
	public void onUpdateResult(ExternalLinks link) {
		updateProgressDialog.cancel();

		if ( link == null ) {

			showNoUpdateDialog() ;

		} else if (link.isSuccess() == false) {

			showConnectionFailDialog() ;

		} else {

			showUpdateDialog(link);

		}
	}

	// The message is the title, the description, a blank line, then the update prompt.
	private void showUpdateDialog(ExternalLinks eLinks) {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		StringBuffer sb = new StringBuffer(256);

		sb.append(eLinks.getTitle()).append("\n").append(eLinks.getDescription()).append("\n\n").append(getResources().getString(R.string.dialog_update_msg));

		builder.setTitle(R.string.dialog_update_title);
		builder.setMessage(sb.toString());
		builder.setPositiveButton(R.string.comm_confirm	,  new OpenLinkListener(this, eLinks) )
				.setNegativeButton(R.string.comm_cancel, new DismissDialogListener(this))
				.setCancelable(false).show();
	}
	private void showNoUpdateDialog() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_update_title)
		.setMessage(R.string.dialog_update_noversion)
		.setPositiveButton(R.string.comm_confirm,null)
		.show();
	}

	private void showConnectionFailDialog() {
		new AlertDialog.Builder(this)
		.setTitle(R.string.dialog_update_title)
		.setMessage(R.string.task_connection_fail)
		.setPositiveButton(R.string.comm_confirm,null)
		.show();
	}

	// Requests a square crop scaled to 150x150 JPEG, written into tmpPhotoFile, under request code
	// 3000.
	public void startPhotoZoom(Uri uri) {
		System.out.println("KLM:startPhotoZoom");
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");

		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);

		intent.putExtra("outputX", 150);
		intent.putExtra("outputY", 150);
		intent.putExtra("scale", true);
		intent.putExtra(MediaStore.EXTRA_OUTPUT,Uri.fromFile(tmpPhotoFile));
		intent.putExtra("return-data",false) ;
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
		startActivityForResult(intent, 3000);				

	}

	// Returns null when the URI cannot be opened or the data does not decode; the stream is closed
	// in both cases.
	private Bitmap decodeUri(Uri selectedImage) {  
		Bitmap bitmap = null;  
		try {  
			InputStream inputStream = getContentResolver().openInputStream(selectedImage);
			try {
			bitmap = BitmapFactory.decodeStream(inputStream); 
			} finally {
				if (inputStream != null) {
					try { inputStream.close(); } catch (IOException e) { }
				}
			}
		} catch (FileNotFoundException e) {  
			e.printStackTrace();  
		}  
		return bitmap;
	}

	// The preview appears at once, and the upload then runs in the background.
	private void handleCropResult(Uri data) {
		Bitmap photo = decodeUri(data);
		if(photo != null){
			photo = cutToSquareIcon(photo);
			userPicView.setImageBitmap(photo);
			userPicView.invalidate();
			new AvatarUploadTask(AccountManagerActivity.this) .execute(photo) ;
		} else {
			System.out.println("KLM:handleCropPic--- photo is null");
		}
	}

	// crops a square from the top-left corner and scales it to 50x50
	private Bitmap cutToSquareIcon(Bitmap src) {
		System.out.println("ACCMngActy--cutImgToIcon--");
		int scaledW = 50;
		int scaledH = 50;
		Bitmap bp = null;
		// The side is the smaller dimension: 200 wide and 120 high gives 120, and 120 wide and 200
		// high also gives 120.
		int height = src.getHeight();
		int width = src.getWidth();
		
		if(height <= width) {
			width = height;
		}
		
		bp = ThumbnailUtils.extractThumbnail(Bitmap.createBitmap(src, 0, 0, width, width), scaledW, scaledH);

		return bp;
	}

	// Only RESULT_OK is handled. Code 2000 is tested before the null-data check because the camera
	// can return no intent. For code 3, an add-account result of 1 finishes this activity, and
	// switchUserResult becomes 0 either way. The photo steps set skipRefresh so the next onResume
	// keeps the preview.
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("AccountM requestCode="+requestCode+",resultCode="+resultCode+",data="+data);
		if (resultCode == RESULT_OK) {
			if (requestCode == 2000) {
				System.out.println("tempPhotoFile="+tmpPhotoFile);
				startPhotoZoom(Uri.fromFile(tmpPhotoFile));
				skipRefresh = true;
			} else if(data != null){
				switch (requestCode) {
				case 1:
					int mInfoResult = data.getIntExtra("modify_info_result", 1);
					if(mInfoResult == 0){
						modifyInfoResult = 0;
					}
					break;
				case 2:
					int mpwdResult = data.getIntExtra("modify_pwd_result", 1);
					if(mpwdResult == 0){
						modifyPwdResult = 0;
					}
				break ;
				case 3:
					int saResult = data.getIntExtra("add_account_result", 1);
					if (saResult == 1) {
						this.finish() ;
					}
					switchUserResult = 0;
					break;		
				case 1000:
					startPhotoZoom(data.getData()) ;
					skipRefresh = true;

					break ;
				case 3000:
					handleCropResult(Uri.fromFile(tmpPhotoFile));
					skipRefresh = true;
					break ;

				default:
					break ;
				}
			} 
		}
	}
	
	
	// Returns all four result codes with RESULT_OK and closes.
	@Override
	public void onBackPressed() {
		System.out.println("AccountManagerActivity onBackPressed");
		
		Intent data = new Intent();
		data.putExtra("modify_info_result", Integer.valueOf(modifyInfoResult));
		data.putExtra("modify_pwd_result", Integer.valueOf(modifyPwdResult));

		data.putExtra("switch_user_result", Integer.valueOf(switchUserResult));

		data.putExtra("sign_out_result", Integer.valueOf(signOutResult));
		
		setResult(RESULT_OK, data);
		finish();
		
	}

	// Without a current user, AddAccountActivity starts under code 3, but the views are still
	// built here; its result is handled in onActivityResult.
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		System.out.println("AccountManagerActivity v1");
		
		this.authManager = AuthApiClient.getInstance((Context) null) ;
		currentUser = authManager.getCurrentUser();
		
		if(currentUser == null) {
			Intent intent = new Intent(AccountManagerActivity.this, AddAccountActivity.class);
			startActivityForResult(intent, 3);
		}
		
		readInvoker();
		
		initViews();
		
	}

	// refreshAccountInfo goes first because it fetches authManager from the application, which
	// refreshUserInfo then uses.
	@Override
	protected void onResume() {
		System.out.println("KLM:QQAccountManagerActivity onResume");
		super.onResume();
		if (!skipRefresh) {
			refreshAccountInfo() ;
			refreshUserInfo();
		}
		skipRefresh = false;
	}
}
