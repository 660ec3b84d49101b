/*
 * Runs a short profile wizard after login, with a gender step followed by a birthday step.
 * onCreate reads the login type and its payload from the intent. It then links the step nodes and
 * adds the first step fragment. From then on it reacts to view-model messages: NEXT, BACK and
 * FINISH move between steps, and step results are collected in the extras map. When the birthday
 * result arrives, types 0 and 1 open the TakaId screen, save the profile and finish. Type 2
 * continues phone login with this activity as the callback, and those callbacks save the profile
 * and exit.
 */
package com.mx.welvilor.activity;

import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.mx.welvilor.LoginHelper;
import com.mx.welvilor.api.BaseResultHandler;
import com.mx.welvilor.api.HttpClient;
import com.mx.welvilor.api.ProfileRequests;
import com.mx.welvilor.fragment.BirthdaySelectFragment;
import com.mx.welvilor.fragment.LoginStepFragment;
import com.mx.welvilor.fromstack.FromStack;
import com.mx.welvilor.livedata.LoginProfileLiveData;
import com.mx.welvilor.location.LoginProfileViewModel;
import com.mx.welvilor.module.BirthdayInfo;
import com.mx.welvilor.module.LoginPreCheckBean;
import com.mx.welvilor.utils.RelativeTimeUtils;
import com.torvitec.login.model.UserInfo;
import com.torvitec.login.open.ILoginCallback;
import com.torvitec.login.open.UserManager;
import com.next.innovation.takatak.lite.R;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;

public class LoginProfileActivity extends BaseActivity implements ILoginCallback{
    private UserInfo userInfo;

    /**
     * Stays -1 when the intent has no extras or no "LoginType"; in that case neither userInfo nor
     * preCheckBean is read, and onProfileStepsDone does nothing.
     */
    private int loginType = -1;
    private LoginPreCheckBean preCheckBean;
    private int fromType;

    private FromStack intentFromStack;
    private String action;
    private String from;
    private LoginProfileViewModel viewModel;

    /**
     * Collects step results under "gender", "birthday" and "hide_birthday"; the same map is sent
     * to the server and later copied onto the UserInfo.
     */
    private HashMap<String, Object> extras = new HashMap<>();

    /**
     * Used as stacks through push/pop at the head, so peekFirst is the visible step; backStack
     * holds shown steps, and forwardStack holds steps left by going back so NEXT can reshow them.
     */
    private LinkedList<LoginStepFragment> backStack = new LinkedList<>();
    private LinkedList<LoginStepFragment> forwardStack = new LinkedList<>();
    private LoginStepFragment currentFragment;

    /**
     * Sentinel-bounded chain head -> gender -> birthday -> tail; the head and tail nodes have null
     * tags and never become fragments.
     */
    private NavigationNode currentNode;
    private NavigationNode headNode = new NavigationNode(null);
    private NavigationNode tailNode = new NavigationNode(null);

    static class NavigationNode{
        NavigationNode prev;
        NavigationNode next;
        String tag;
        NavigationNode(String tag){
            this.tag = tag;
        }
    }

    /**
     * Reached only once a BirthdayInfo result arrives, so the extras map already holds the
     * birthday fields, plus gender if that step reported an Integer.
     */
    private void onProfileStepsDone() {
        switch(loginType){
            case 0:
            case 1:
                 openTakaId(userInfo);
                 saveUserInfo(userInfo);
                finish();
                break;
            case 2:
                 startRegistration();
                break;
        }
    }

    private void exitActivity() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_profile);
        // buildNodeChain must run before showInitialFragment, which reads headNode.next; without
        // the chain, no fragment would be added.
        readIntentExtras();
        buildNodeChain();
        showInitialFragment();
        observeViewModel();
    }

    private void readIntentExtras() {
        if(getIntent()!=null && getIntent().getExtras()!=null){
            loginType = getIntent().getIntExtra("LoginType", -1);
            from = getIntent().getStringExtra("from");
            action = getIntent().getStringExtra("action");
            fromType = getIntent().getIntExtra("from_type", 0);
            intentFromStack = FromStack.fromIntent(getIntent());
            switch(loginType){
                case 0:
                case 1:
                   userInfo = getIntent().getParcelableExtra("userInfo");
                    break;
                case 2:
                    preCheckBean= getIntent().getParcelableExtra("preCheck");
                   break;
            }
        }
    }

    private void showInitialFragment() {
        // buildNodeChain leaves currentNode at the tail, so it is reset here to the first real
        // step, "GenderSelectFragment".
        currentNode = headNode.next;
        if(currentNode!=null && !TextUtils.isEmpty(currentNode.tag)){
            currentFragment = LoginStepFragment.create(currentNode.tag, loginType);
            backStack.push(currentFragment);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
            transaction.add(R.id.profile_detail_container, currentFragment, currentFragment.getStepName());
            transaction.commit();
        }
    }

    private void buildNodeChain() {
        // Order of the profile steps, ending with the tail node
        currentNode = headNode;
        appendNode(new NavigationNode("GenderSelectFragment"));
        appendNode(new NavigationNode(BirthdaySelectFragment.NAME));
        appendNode(tailNode);
    }
    private void appendNode(NavigationNode node){
        currentNode.next = node;
        node.prev = currentNode;
        currentNode = node;
    }

    private void observeViewModel() {
        ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(getApplication());
        viewModel = new ViewModelProvider(this, factory).get(LoginProfileViewModel.class);
        viewModel.getLoginProfile().observe(this, msg->{
            //ignore messages not addressed to this activity
            if(!msg.getMsgDesc().equals("LoginProfileActivity")){
                return;
            }
            Object data = msg.getMessage();
            if(data instanceof LoginProfileLiveData.BackNext){
                if(data==LoginProfileLiveData.BackNext.NEXT){
                    goForward();
                } else if(data==LoginProfileLiveData.BackNext.BACK){
                    goBack();
                } else if(data==LoginProfileLiveData.BackNext.FINISH){
                    finish();
                }
            } else{
              //message info from sub page
                String fromPage  =msg.getMsgFrom();
                switch(fromPage){
                    case "GenderSelectFragment":{
                        if(data instanceof Integer){
                            // A gender result is only stored, and moving on is left to a separate
                            // NEXT message; a birthday result below finishes the whole flow.
                            putExtra("gender", (Integer)data);
                        }
                        break;
                    }
                    case BirthdaySelectFragment.NAME:{
                        if(data instanceof BirthdayInfo){
                            BirthdayInfo birth = (BirthdayInfo)data;
                            putExtra("hide_birthday", birth.isHideBirthday() ? "on" : "off" );
                            putExtra("birthday", RelativeTimeUtils.INSTANCE.formatIsoDate(birth.getBirthday()));
                            onProfileStepsDone();
                        }
                        break;
                    }
                    default:
                        break;
                }

            }
        });
    }

    private void putExtra(String key, Object value){
        extras.put(key, value);
    }

    private void startRegistration() {
        LoginHelper.continuePhoneLogin(this, preCheckBean, action, fromType, intentFromStack,  this);
    }

    private void goBack() {
        // Backing out of the first step leaves the activity: with backStack [Gender], pop empties
        // it and finish runs. With [Birthday, Gender], Birthday moves to forwardStack and Gender
        // is shown again.
        if(backStack.size()==0){
             finish();
             return;
        }
        currentFragment = backStack.pop();
        forwardStack.push(currentFragment);
        if(backStack.size()==0){
            finish();
        } else{
            final LoginStepFragment prevFragment = currentFragment;
            currentFragment = backStack.peekFirst();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.in_from_left, R.anim.out_to_right);
            transaction.hide(prevFragment);
            transaction.show(currentFragment);
            transaction.commit();
        }
    }

    private void goForward() {
        // A new fragment is created only when no step is waiting in forwardStack; otherwise the
        // step that was backed out of is shown again without being recreated.
        if(forwardStack.size()==0) {
            if (currentNode != null) {
                // NEXT on the last real step does nothing, because its successor is the tail, so
                // the flow ends only through the birthday result.
                if (currentNode.next != tailNode) {
                    currentNode = currentNode.next;
                    if (currentNode != null && !TextUtils.isEmpty(currentNode.tag)) {
                        final LoginStepFragment prevFragment = currentFragment;
                        currentFragment = LoginStepFragment.create(currentNode.tag, loginType);
                        backStack.push(currentFragment);
                        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                        transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
                       transaction.hide(prevFragment);
                        transaction.add(R.id.profile_detail_container, currentFragment, currentFragment.getStepName());
                        transaction.commit();
                    }
                }
            }
        } else{
            final LoginStepFragment prevFragment = currentFragment;
            currentFragment = forwardStack.pop();
            backStack.push(currentFragment);
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.setCustomAnimations(R.anim.in_from_right, R.anim.out_to_left);
            transaction.hide(prevFragment);
            transaction.show(currentFragment);
            transaction.commit();
        }
    }

    private void openTakaId(UserInfo user){
        if(user!=null){
            if ("from_tc_video".equals(from)) {
                TakaIdActivity.startFromTcVideo(this, "sign_up", user.getTakaid(), action);
            } else {
                TakaIdActivity.start(this, "sign_up", user.getTakaid());
            }
        }
    }

    private void applyExtrasToUser(UserInfo userInfo, HashMap<String, Object> extras){
        for(Map.Entry<String, Object> entry : extras.entrySet()){
             switch(entry.getKey() ){
                 case "gender":{
                      // A gender value that is not an Integer is stored as "3"; non-String
                      // birthday values become "".
                      int gender = (entry.getValue() instanceof Integer)
                               ? (Integer)entry.getValue() : 3;
                      userInfo.setGender( Integer.toString(gender) );
                      break;
                 }
                 case "birthday":{
                      userInfo.setBirthday((entry.getValue() instanceof String) ? (String)entry.getValue() : "" );
                      break;
                 }
                 case "hide_birthday":{
                     userInfo.setHideBirthday((entry.getValue() instanceof String) ? (String)entry.getValue() : "" );
                     break;
                 }
                 default:
                 break;
             }
        }
        // The local user is synced only after the fields above are written, so the stored copy
        // matches what the server accepted.
        UserManager.syncUserInfo(userInfo);
    }

    private void saveUserInfo(final UserInfo userInfo){
        // For type 2 userInfo is never read from the intent, so this guard can skip saving unless
        // onFailed has found a user from UserManager.
        if(userInfo==null){
            return;
        }
        ProfileRequests.INSTANCE.updateUserInfo(extras, new BaseResultHandler<Void>(){
            @Override
            public void onSuccess(Void result) {
                // Local fields change only after a successful server update; on error nothing is
                // applied and the activity still finishes.
                applyExtrasToUser(userInfo, extras);
            }
            @Override
            public void onError(int code, String msg) {
            }
        });
    }

    @Override
    public void onFailed() {
        // Phone-login failure still tries to save the collected answers, falling back to the
        // current UserManager user when none came from the intent.
        if(userInfo ==null) {
            userInfo = UserManager.getUserInfo();
        }
        saveUserInfo(userInfo);
        exitActivity();
    }

    @Override
    public boolean onPrepareRequest() {
         return false;
    }

    @Override
    public void onCancelled() {
        exitActivity();
    }

    @Override
    public void onSucceed(UserInfo userInfo) {
        openTakaId(userInfo);
        saveUserInfo(userInfo);
        exitActivity();
    }
}
