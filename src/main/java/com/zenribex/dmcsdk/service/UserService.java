/*
 * Wraps one user's access token around calls to a remote app service and turns each RxJava
 * response into callbacks on a caller-supplied listener. Every request subscribes on the IO
 * scheduler and observes on the Android main thread. A thrown error goes to the listener's error
 * callback, and a server reply is split into success or fail by an error code or by whether data
 * is present. getUserInfo, setNickname, setImage and uploadImage keep a cached nickname and image
 * in step; the last three also notify an optional change listener. canBindDeviceList merges the
 * server's bound devices with the SDK's LAN device list.
 */
package com.zenribex.dmcsdk.service;

import android.os.Parcel;
import android.os.Parcelable;

import com.zenribex.dmcsdk.DMCSDK;
import com.zenribex.dmcsdk.model.BindDeviceResponse;
import com.zenribex.dmcsdk.model.DMDevice;
import com.zenribex.dmcsdk.model.DeviceInfoResponse;
import com.zenribex.dmcsdk.model.P2PInfoResponse;
import com.zenribex.dmcsdk.model.ResultResponse;
import com.zenribex.dmcsdk.model.UserImageResponse;
import com.zenribex.dmcsdk.model.UserInfo;
import com.zenribex.dmcsdk.model.UserInfoResponse;
import com.zenribex.dmcsdk.model.UserShareInfoResponse;
import com.zenribex.dmcsdk.server.Server;
import com.zenribex.dmcsdk.util.SsigTool;
import com.google.gson.JsonObject;

import zenribex.commonlibrary.logger.Logger;

import java.io.File;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Both interfaces are implemented so an instance can be handed between Android components; the
 * Parcel form carries the token, the cached profile fields and the change listener.
 */
public class UserService implements Serializable, Parcelable
{

	/**
	 * Sent with every user-scoped request; when null, getUserInfo, getBindDeviceInfoList,
	 * setNickname, setImage and uploadImage report an error to their listener and make no request.
	 */
	private String accessToken;
	/**
	 * Cached nickname, written by getUserInfo on success and by setNickname after the server
	 * returns code 0.
	 */
	private String nickName;
	/**
	 * Cached image URL, written by getUserInfo, setImage and uploadImage, each only on success.
	 */
	private String image;
	
	/**
	 * Optional; each notification site checks it for null first, so leaving it unset just disables
	 * change events.
	 */
	private OnUserInfoChanged mChangeListener;

	/**
	 * The token is stored unchecked; a null token is reported later by those methods that test it.
	 */
	public UserService(String accessToken)
	{
		this.accessToken = accessToken;
	}

	/**
	 * Success here is judged by whether the response carries data, not by its error code; the
	 * nickname and image are cached before the listener is called.
	 */
	public void getUserInfo(GetUserInfoListener listener)
	{
		// Returning early keeps the listener to one callback and skips the network call.
		if (accessToken == null) {
			listener.onGetError(new NullPointerException("accessToken cannot be null"));
			return;
		}
		// subscribeOn moves the network call off the caller's thread, and observeOn delivers every
		// callback below on the main thread, so listeners may touch the UI.
		Server.getAppService().getUserInfo(accessToken)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<UserInfoResponse>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						// The Throwable is wrapped so the listener always receives an Exception,
						// with the original kept as its cause.
						listener.onGetError(new Exception(e));
					}

					@Override
					public void onNext(UserInfoResponse userInfoResponse) {

						// A null data block is treated as a failure, and the server's error code
						// and message are forwarded.
						if (userInfoResponse.getData() != null) {
							// 获取成功，返回userInfo
							nickName = userInfoResponse.getData().getNickName();
							String userID = userInfoResponse.getData().getUserId();
							image = userInfoResponse.getData().getUserImage();
							UserInfo userInfo = new UserInfo(nickName, userID, image);
							listener.onGetSuccess(userInfo);
						} else {
							// 接口调用失败，返回错误代码
							Logger.d("getUserInfo fail:" + userInfoResponse.getErrorCode());
							listener.onGetFail(userInfoResponse.getErrorCode(),
									userInfoResponse.getError_msg());
						}
					}
				});
	}

	/**
	 * Asks for a device by barcode with a signed request that uses no access token; the Date
	 * header, the empty JSON body, the content type and the path with its query string are all fed
	 * to SsigTool.getSsig, so they must stay identical to what is actually sent.
	 */
	public void getDeviceInfoByBC(String barcode, DeviceInfoListener listener)
	{
		JsonObject json = new JsonObject();
		// An empty JsonObject serializes to "{}", and this same string is both the body and the
		// signature input.
		RequestBody body = RequestBody.create(MediaType.parse("application/json"), json.toString());
		// Locale.US keeps the day and month abbreviations in English whatever the device locale
		// is.
		SimpleDateFormat df = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);//设置日期格式
		// Without this, the literal 'GMT' suffix would be attached to the device's local time.
		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		String date = df.format(new Date(System.currentTimeMillis()));
		Map<String, String> map = new HashMap<>();
		map.put("Date", date);
		map.put("Content-Type", "application/json");
		String APPID = "YOUR_APP_ID";
		// The barcode is appended as given, so the signed path holds exactly the caller's string.
		String path = "/api/app/getDeviceInfoByBC?AppId=" + APPID + "&BC=" + barcode;
		String SSIG = SsigTool.getSsig("POST",
				json.toString(),
				"application/json",
				date,
				path);

		Server.getAppService()
				.getDeviceInfoByBC(map, APPID, SSIG, barcode, body)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<DeviceInfoResponse>() {

					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						listener.onGetError(new Exception(e));
					}

					@Override
					public void onNext(DeviceInfoResponse deviceInfoResponse) {
						// Unlike getUserInfo, success here means error code 0, after which the
						// data block is read.
						if (deviceInfoResponse.getErrorCode() == 0) {
							// 获取成功，解析返回数据
							DeviceInfoResponse.DataBean data = deviceInfoResponse.getData();
							// Only the online flag, name and id are copied; no nickname is set on
							// this device.
							DMDevice device = new DMDevice(data.isOnline(), data.getDeviceName(),
									data.getDeviceId());
							listener.onGetSuccess(device);
						} else {
							// 接口调用失败，返回错误代码
							Logger.d("getDeviceInfoByBC fail:" + deviceInfoResponse.getErrorCode());
							listener.onGetFail(deviceInfoResponse.getErrorCode(),
									deviceInfoResponse.getErrorMsg());
						}
					}
				});
	}
	
	/**
	 * Lists the devices bound to this user, turning each server entry into a DMDevice.
	 */
	public void getBindDeviceInfoList(GetBindDeviceListener listener)
	{
		if (accessToken == null) {
			listener.onGetError(new NullPointerException("accessToken cannot be null"));
			return;
		}
		Server.getAppService().getBindDevices(accessToken)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BindDeviceResponse>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						listener.onGetError(new Exception(e));
					}

					@Override
					public void onNext(BindDeviceResponse bindDeviceResponse) {
						// A present but empty list still reaches onGetSuccess, as an empty list.
						if (bindDeviceResponse.getData() != null) {
							// 获取成功，解析返回数据
							List<DMDevice> devices = new ArrayList<>();
							List<BindDeviceResponse.DeviceBean> deviceBeens = bindDeviceResponse
									.getData();
							if (deviceBeens != null) {
								for (BindDeviceResponse.DeviceBean been : deviceBeens) {
									DMDevice device = new DMDevice(been.isOnline(),
											been.getDeviceName(), been.getDeviceId());
									// The nickname is copied only here; canBindDeviceList builds
									// its devices without it.
									device.setNickname(been.getNickname());
									devices.add(device);
								}
							}
							listener.onGetSuccess(devices);
						} else {
							// 接口调用失败，返回错误代码
							Logger.d("getBindDeviceInfoList fail:" +
									bindDeviceResponse.getErrorCode());
							listener.onGetFail(bindDeviceResponse.getErrorCode(),
									bindDeviceResponse.getErrorMsg());
						}
					}
				});
	}
	
	/**
	 * Posts the device id with the fixed type "airdisk" and, on error code 0, passes only the
	 * dev_id field of the reply to the listener.
	 */
	public void getDeviceP2PInfo(String deviceId, DeviceP2PInfoListener listener)
	{

		JsonObject json = new JsonObject();
		json.addProperty("deviceId", deviceId);
		json.addProperty("deviceType", "airdisk");
		RequestBody body = RequestBody.create(
				MediaType.parse("application/json; charset=utf-8"),
				json.toString());

		Server.getAppService().getDeviceP2PInfo(accessToken, body)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<P2PInfoResponse>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						listener.onGetError(new Exception(e));
					}

					@Override
					public void onNext(final P2PInfoResponse p2PInfoResponse) {
						if (p2PInfoResponse.getError_code() == 0) {
							// 获取成功，解析返回数据
							listener.onGetSuccess(p2PInfoResponse.getData().getDev_id());
						} else {
							// 接口调用失败，返回错误代码
							Logger.d("getDeviceP2PInfo fail:" + p2PInfoResponse.getError_code());
							listener.onGetFail(p2PInfoResponse.getError_code(),
									p2PInfoResponse.getError_msg());
						}
					}
				});
	}
	
	/**
	 * Replaces any earlier listener; passing null turns change notifications off.
	 */
	public void setOnUserInfoChanged(OnUserInfoChanged listener)
	{
		this.mChangeListener = listener;
	}
	
	/**
	 * Sends the new nickname to the server. On code 0 the listener's onSetSuccess runs before the
	 * cached field is updated, so it still sees the old nickname there; the change listener fires
	 * afterwards with the new value.
	 */
	public void setNickname(final String nickname, SetNickNameListener listener)
	{
		// The else branch takes the place of an early return, so no request is built.
		if (accessToken == null) {
			listener.onSetError(new NullPointerException("accessToken cannot be null"));
		} else {
			JsonObject json = new JsonObject();
			json.addProperty("nickname", nickname);
			RequestBody body = RequestBody.create(
					MediaType.parse("application/json; charset=utf-8"),
					json.toString());

			Server.getAppService().updateUserInfo(accessToken, body)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<ResultResponse>() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {
							listener.onSetError(new Exception(e));
						}

						@Override
						public void onNext(ResultResponse deviceInfoResponse) {
							int code = deviceInfoResponse.getCode();
							if (code == 0) {
								listener.onSetSuccess();
								// The cached value comes from the method argument, not from the
								// server reply.
								UserService.this.nickName = nickname;
								if (mChangeListener != null) {
									mChangeListener.onUserInfoChanged(
											UserInfoEvent.Event_NickName, UserService.this.nickName);
								}
							} else {
								listener.onSetFail(code, deviceInfoResponse.getMessage());
							}
						}
					});
		}
	}
	
	/**
	 * Same flow as setNickname, but sends a ready URL as userImage and caches that URL after
	 * onSetSuccess has run.
	 */
	public void setImage(final String url, SetImageListener listener)
	{
		if (accessToken == null) {
			listener.onSetError(new NullPointerException("accessToken cannot be null"));
		} else {
			JsonObject json = new JsonObject();
			json.addProperty("userImage", url);
			RequestBody body = RequestBody.create(
					MediaType.parse("application/json; charset=utf-8"),
					json.toString());
			Server.getAppService().updateUserInfo(accessToken, body)
					.subscribeOn(Schedulers.io())
					.observeOn(AndroidSchedulers.mainThread())
					.subscribe(new Subscriber<ResultResponse>() {
						@Override
						public void onCompleted() {

						}

						@Override
						public void onError(Throwable e) {
							listener.onSetError(new Exception(e));
						}

						@Override
						public void onNext(ResultResponse deviceInfoResponse) {
							int code = deviceInfoResponse.getCode();
							if (code == 0) {
								listener.onSetSuccess();
								UserService.this.image = url;
								if (mChangeListener != null) {
									mChangeListener.onUserInfoChanged(UserInfoEvent.Event_Image,
											UserService.this.image);
								}
							} else {
								listener.onSetFail(code, deviceInfoResponse.getMessage());
							}
						}
					});
		}
	}
	
	/**
	 * Uploads a local file as the multipart field "image", named after the file's last path
	 * segment. On code 0 the URL returned by the server is cached before onUploadSuccess, unlike
	 * setImage, and then the change listener is notified with it.
	 */
	public void uploadImage(String path, UploadImageListener listener)
	{
		if (accessToken == null) {
			listener.onUploadError(new NullPointerException("accessToken cannot be null"));
			return;
		}

		File file = new File(path);
		// The file's contents are sent under a generic multipart/form-data type, whatever kind of
		// image it holds.
		RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
		MultipartBody.Part body = MultipartBody.Part
				.createFormData("image", file.getName(), requestFile);

		Server.getAppService().uploadImage(accessToken, body)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<UserImageResponse>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						listener.onUploadError(new Exception(e));
					}

					@Override
					public void onNext(UserImageResponse userImageResponse) {
						int code = userImageResponse.getError_code();
						if (code == 0) {
							UserService.this.image = userImageResponse.getData().getUrl();
							listener.onUploadSuccess(UserService.this.image);
							if (mChangeListener != null) {
								mChangeListener.onUserInfoChanged(UserInfoEvent.Event_Image,
										UserService.this.image);
							}
						} else {
							listener.onUploadFail(code, userImageResponse.getError_msg());
						}
					}
				});
	}
	
	/**
	 * Reuses the bound-device request, then works out which LAN devices are not yet bound to this
	 * user.
	 */
	public void canBindDeviceList(GetCanBindDeviceListener listener)
	{
		Server.getAppService().getBindDevices(accessToken)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<BindDeviceResponse>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						listener.onGetError(new Exception(e));
					}

					@Override
					public void onNext(BindDeviceResponse bindDeviceResponse) {
						if (bindDeviceResponse.getData() != null) {

							List<DMDevice> devices = new ArrayList<>();
							List<BindDeviceResponse.DeviceBean> deviceBeens = bindDeviceResponse
									.getData();
							if (deviceBeens != null) {
								for (BindDeviceResponse.DeviceBean been : deviceBeens) {
									DMDevice device = new DMDevice(been.isOnline(),
											been.getDeviceName(), been.getDeviceId());
									devices.add(device);
								}
							}
							// With no bound devices, the SDK's LAN list is passed on whole, with
							// no copy or filtering.
							if (devices.size() == 0) {
								listener.onGetSuccess(DMCSDK.getInstance().getLanDeviceList());
							} else {
								// LAN devices that are not already bound
								List<DMDevice> canBindDevices = new ArrayList<>();
								// The constructor takes a snapshot, so later changes to the SDK's
								// list do not affect this loop.
								CopyOnWriteArrayList<DMDevice> lanDevices = new CopyOnWriteArrayList<>(
										DMCSDK.getInstance().
                                                getLanDeviceList());
								if (lanDevices.size() > 0) {
									for (DMDevice lanDevice : lanDevices) {
										boolean contain = false;
										for (DMDevice bindDevice : devices) {
											// Matching is by UUID, ignoring case: a bound "AB12"
											// excludes a LAN "ab12". Each LAN device is checked
											// against every bound device.
											if (bindDevice.getUuid().equalsIgnoreCase(lanDevice.getUuid())) {
												contain = true;
												break;
											}
										}
										if (!contain) {
											canBindDevices.add(lanDevice);
										}
									}
								}
								listener.onGetSuccess(canBindDevices);
							}
						} else {
							// This listener's fail callback is named onGetFailed, not onGetFail as
							// in the other listeners.
							listener.onGetFailed(bindDeviceResponse.getErrorCode(),
									bindDeviceResponse.getErrorMsg());
						}
					}
				});
	}
	
	/**
	 * Posts the device id with the fixed type "airdisk"; result code 0 means the unbind succeeded.
	 */
	public void unBindDevice(String deviceId, DeviceUnBindListener listener)
	{
		JsonObject json = new JsonObject();
		json.addProperty("deviceId", deviceId);
		json.addProperty("deviceType", "airdisk");
		RequestBody body = RequestBody.create(
				MediaType.parse("application/json; charset=utf-8"),
				json.toString());
		Server.getAppService().unbindDevice(accessToken, body)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<ResultResponse>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						listener.onUnBindError(new Exception(e));
					}

					@Override
					public void onNext(ResultResponse resultResponse) {
						if (resultResponse.getCode() == 0) {
							listener.onUnBindSuccess();
						} else {
							listener.onUnBindFail(resultResponse.getCode(),
									resultResponse.getMessage());
						}
					}
				});
	}

	/**
	 * On error code 0 the response's data bean is passed to the listener unchanged.
	 */
	public void getUserShareInfo(UserShareInfoListener listener)
	{
		Server.getAppService().getUserShareInfo(accessToken)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<UserShareInfoResponse>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						listener.onUserShareInfoError(new Exception(e));
					}

					@Override
					public void onNext(UserShareInfoResponse userShareInfoResponse) {
						if (userShareInfoResponse.getError_code() == 0) {
							// 获取成功，解析返回数据
							listener.onGetUserShareInfoSuccess(userShareInfoResponse.getData());
						} else {
							// 接口调用失败，返回错误代码
							listener.onGetUserShareInfoFail(userShareInfoResponse.getError_code(),
									userShareInfoResponse.getError_msg());
						}
					}
				});
	}
	
	/**
	 * Sends the device id and manager password in the JSON body along with the token; code 0 means
	 * success.
	 */
	public void restart(String deviceId, String managerPassword, DeviceRestartListener listener)
	{
		JsonObject json = new JsonObject();
		json.addProperty("deviceId", deviceId);
		json.addProperty("password", managerPassword);
		RequestBody body = RequestBody.create(
				MediaType.parse("application/json; charset=utf-8"),
				json.toString());
		Server.getAppService().restart(accessToken, body)
				.subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<ResultResponse>() {
					@Override
					public void onCompleted() {

					}

					@Override
					public void onError(Throwable e) {
						listener.onRestartError(new Exception(e));
					}

					@Override
					public void onNext(ResultResponse resultResponse) {
						if (resultResponse.getCode() == 0) {
							listener.onRestartSuccess();
						} else {
							listener.onRestartFail(resultResponse.getCode(),
									resultResponse.getMessage());
						}
					}
				});
	}

	@Override
	public int describeContents()
	{
		// Zero declares that the parcel holds no file descriptors.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		// Write order must match the Parcel constructor's read order: token, nickname, image,
		// listener.
		dest.writeString(this.accessToken);
		dest.writeString(this.nickName);
		dest.writeString(this.image);
		// The listener goes in as a Parcelable; a null listener is written as null and read back
		// as null.
		dest.writeParcelable(this.mChangeListener, flags);
	}

	protected UserService(Parcel in)
	{
		this.accessToken = in.readString();
		this.nickName = in.readString();
		this.image = in.readString();
		// The loader of OnUserInfoChanged is used to find the listener's concrete class while it
		// is being rebuilt.
		this.mChangeListener = in.readParcelable(OnUserInfoChanged.class.getClassLoader());
	}

	/**
	 * Android uses this static CREATOR to rebuild instances and arrays from a Parcel.
	 */
	public static final Parcelable.Creator<UserService> CREATOR = new Parcelable.Creator<UserService>() {
		@Override
		public UserService createFromParcel(Parcel source)
		{
			return new UserService(source);
		}

		@Override
		public UserService[] newArray(int size)
		{
			return new UserService[size];
		}
	};


	/**
	 * Tells the change listener which cached field changed; the accompanying string is that
	 * field's new value.
	 */
	public enum UserInfoEvent {
		Event_NickName, Event_Image
	}

	/**
	 * Extends Parcelable so a listener can travel with the service through writeToParcel.
	 */
	public interface OnUserInfoChanged extends Serializable, Parcelable
	{
		void onUserInfoChanged(UserInfoEvent event, String value);
	}
	
	/**
	 * Three outcomes: success with the built UserInfo, fail with the server's code and message,
	 * and error for a missing token or a thrown exception.
	 */
	public interface GetUserInfoListener
	{
		void onGetSuccess(UserInfo userInfo);

		void onGetFail(int errorCode, String errorMsg);

		void onGetError(Exception e);
	}

	/**
	 * onGetSuccess may receive an empty list when the user has no bound devices.
	 */
	public interface GetBindDeviceListener
	{
		void onGetSuccess(List<DMDevice> devices);

		void onGetFail(int errorCode, String errorMsg);

		void onGetError(Exception e);
	}

	public interface SetNickNameListener
	{
		void onSetSuccess();

		void onSetError(Exception e);

		void onSetFail(int errorCode, String errorMsg);
	}

	public interface SetImageListener
	{
		void onSetSuccess();

		void onSetError(Exception e);

		void onSetFail(int errorCode, String errorMsg);
	}

	/**
	 * onUploadSuccess receives the URL the server returned, which also becomes the cached image.
	 */
	public interface UploadImageListener
	{
		void onUploadSuccess(String imageUrl);

		void onUploadError(Exception e);

		void onUploadFail(int errorCode, String errorMsg);
	}
	
	public interface DeviceInfoListener
	{
		void onGetSuccess(DMDevice device);

		void onGetFail(int errorCode, String errorMsg);

		void onGetError(Exception e);
	}

	public interface DeviceP2PInfoListener
	{
		void onGetSuccess(String deviceId);

		void onGetFail(int errorCode, String errorMsg);

		void onGetError(Exception e);
	}
	
	/**
	 * onGetSuccess receives either the SDK's LAN list itself or a new filtered list, depending on
	 * whether any devices are bound.
	 */
	public interface GetCanBindDeviceListener
	{
		void onGetSuccess(List<DMDevice> canBindDevices);

		void onGetError(Exception e);

		void onGetFailed(int errorCode, String errorMsg);
	}

	public interface DeviceUnBindListener
	{
		void onUnBindSuccess();

		void onUnBindFail(int errorCode, String errorMsg);

		void onUnBindError(Exception e);
	}

	public interface DeviceRestartListener
	{
		void onRestartSuccess();

		void onRestartFail(int errorCode, String errorMsg);
		
		void onRestartError(Exception e);
	}

	/**
	 * onGetUserShareInfoSuccess receives the response's data bean as the server sent it.
	 */
	public interface UserShareInfoListener
	{
		void onGetUserShareInfoFail(int errorCode, String errorMsg);
		
		void onGetUserShareInfoSuccess(UserShareInfoResponse.DataBean dataBean);

		void onUserShareInfoError(Exception e);
	}
}
