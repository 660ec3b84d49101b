/*
 * Login step where the user picks a gender and moves on. initViews wires three constraint Groups
 * and the next button to onClick. Choosing a group stores a code and marks that group's referenced
 * views selected. The next button sends the code and a NEXT signal through the inherited
 * loginViewModel.
 */
package com.mx.welvilor.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;

import com.mx.welvilor.livedata.LoginProfileLiveData;
import com.mx.welvilor.module.MessageInfo;
import com.next.innovation.takatak.lite.R;

import java.util.ArrayList;
import java.util.List;

public class GenderSelectFragment extends LoginStepFragment implements View.OnClickListener{

    private View rootView;
    private Group maleGroup;
    private Group femaleGroup;
    private Group otherGroup;

    private List<Group> genderGroups=new ArrayList<>();

    /**
     * 0 means nothing chosen yet; 1 is male, 2 female, 3 other.
     */
    private int selectedGender=0;

    public static GenderSelectFragment newInstance(){
        return new GenderSelectFragment();
    }



    @Override
    protected void initViews(View view) {
        // Root used to look up each view a Group references.
        rootView=view.findViewById(R.id.cl_root);

        maleGroup=view.findViewById(R.id.group_male);
        femaleGroup=view.findViewById(R.id.group_female);
        otherGroup=view.findViewById(R.id.group_other);

        TextView nextTv=view.findViewById(R.id.tv_next);

        maleGroup.setOnClickListener(this);
        femaleGroup.setOnClickListener(this);
        otherGroup.setOnClickListener(this);
        nextTv.setOnClickListener(this);

        // The order here sets no codes; the codes come from onClick.
        genderGroups.add(maleGroup);
        genderGroups.add(femaleGroup);
        genderGroups.add(otherGroup);

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gender_select,container,false);
    }

    @Override
    public void onClick(View v) {
        int id=v.getId();
        if(id==R.id.group_male) {
            selectedGender=1;
            selectGroup(maleGroup);
        }else if(id==R.id.group_female){
            selectedGender=2;
            selectGroup(femaleGroup);
        }else if(id==R.id.group_other){
            selectedGender=3;
            selectGroup(otherGroup);
        }else if(id==R.id.tv_next){
            // With no view model, or before any choice, a tap on next does nothing.
            if(loginViewModel!=null){
                if(selectedGender==0){
                    return;
                }
                // The choice is sent first and the NEXT signal second, both addressed to
                // LoginProfileActivity by name.
                MessageInfo info=new MessageInfo("GenderSelectFragment","LoginProfileActivity",selectedGender);
                loginViewModel.getLoginProfile().sendMessage(info);
                loginViewModel.getLoginProfile().sendBackNext("LoginProfileActivity", LoginProfileLiveData.BackNext.NEXT);
            }
        }
    }

    private void selectGroup(Group selectedGroup){
        // A Group not in genderGroups leaves the selection state untouched.
        if(!genderGroups.contains(selectedGroup)){
            return;
        }
        //设置选择样式
        for(Group group:genderGroups){
            // Every referenced view is set: selected in the chosen group and cleared in the
            // others, so only one option shows as selected.
            int [] views=group.getReferencedIds();
            for(int viewId:views){
                if(selectedGroup==group){
                    rootView.findViewById(viewId).setSelected(true);
                }else{
                    rootView.findViewById(viewId).setSelected(false);
                }

            }
        }

    }

    @Override
    public String getStepName() {
        return "GenderSelectFragment";
    }
}
