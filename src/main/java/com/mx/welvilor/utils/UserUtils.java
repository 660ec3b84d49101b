/*
 * Answers account-state questions about the signed-in user held by UserManager and refreshes that
 * user from the server. checkUserAllowed combines the blocked and reported checks and shows a
 * toast for the first one that applies. refreshUserInfo fetches the publisher record, syncs it
 * into UserManager and reports back through a UserInfoCallback.
 */
package com.mx.welvilor.utils;

import com.mx.welvilor.api.BaseResultHandler;
import com.mx.welvilor.api.DeviceParams;
import com.mx.welvilor.api.HttpClient;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.UserManager;

import com.next.innovation.takatak.lite.R;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserUtils
{
  
  public interface UserInfoCallback
  {
    void onSuccess(UserInfo userInfo);
    void onFailure();
  }

  public static boolean isNewUser(UserInfo userInfo){
    if(userInfo == null){
      return false;
    }
    // Creation time is multiplied by 1000, treating it as seconds, and compared with server time
    // in milliseconds; a user created under 24 hours ago counts as new, and a zero time never
    // does.
    long creatTime = userInfo.getCreateTime() * 1000L;
    return creatTime > 0 && (HttpClient.getServerTime() - creatTime) < 24 * 1000 * 60 * 60 ;
  }

  public static boolean isUserBlocked() {
    UserInfo userInfo = UserManager.getUserInfo();
    if(userInfo != null && userInfo.isDisabled()){
      return true;
    }
    return false;
  }

  public static boolean isRecentlyLoggedIn(){
    long firstInstallTime = DeviceParams.getInstance().getFirstInstallTime();
    // Measured from first install time on the device clock, not from a login: true within 24 hours
    // of install.
    return firstInstallTime > 0 && (System.currentTimeMillis() - firstInstallTime) < (24 * 60 * 60 * 1000);
  }

  public static boolean isUserReported(){
    UserInfo userInfo = UserManager.getUserInfo();
    return userInfo != null && userInfo.isReported();
  }

  public static boolean checkUserAllowed(){

    // Blocked is checked before reported, so a user flagged both ways sees only the blocked
    // message.
    if(isUserBlocked()){
      ToastUtils.showToast(R.string.user_blocked_tips);
      return false;
    }

    if(isUserReported()){
      ToastUtils.showToast(R.string.user_restriction_tips);
      return false;
    }

    return true;
  }

  public static void refreshUserInfo(final UserInfoCallback callback){
    UserInfo userInfo = UserManager.getUserInfo();
    // Without a signed-in user no request is made and the callback fails at once.
    if(userInfo == null){
      if(callback != null){
        callback.onFailure();
      }
      return;
    }
    Map<String, String> params = new HashMap<>();
    params.put("id", userInfo.getId());
    HttpClient.getWithParams(ApiUrls.PUBLISHER_URL, params, JSONObject.class, new BaseResultHandler<JSONObject>(){
       @Override
       public void onSuccess(JSONObject result){
         if(result == null){
           if(callback != null){
             callback.onFailure();
           }
           return;
         }
         UserInfo userInfo = UserInfo.parse(result.toString());
         // The callback receives UserManager's user read after syncing, not the object parsed
         // here.
         UserManager.syncUserInfo(userInfo);
         if(callback != null){
           callback.onSuccess(UserManager.getUserInfo());
         }
       }

       @Override
       public void onError(int code, String msg){
         if(callback != null){
           callback.onFailure();
         }
       }
    });
  }
}
