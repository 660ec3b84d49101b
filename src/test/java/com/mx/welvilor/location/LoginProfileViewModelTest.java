/*
 * Checks that LoginProfileViewModel exposes one LoginProfileLiveData that carries both a step's
 * payload message and a back/next signal to a single observer, in the order they were sent.
 */
package com.mx.welvilor.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.mx.welvilor.livedata.LoginProfileLiveData;
import com.mx.welvilor.module.BirthdayInfo;
import com.mx.welvilor.module.MessageInfo;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginProfileViewModelTest {

    @Test
    public void stepsReachTheProfileScreenThroughOneSharedLiveData() {
        LoginProfileViewModel viewModel = new LoginProfileViewModel();
        List<MessageInfo> received = new ArrayList<>();
        // observeForever needs no lifecycle owner; each MessageInfo the LiveData emits is appended
        // to received.
        viewModel.getLoginProfile().observeForever(received::add);

        BirthdayInfo birthday = new BirthdayInfo();
        viewModel.getLoginProfile().sendMessage(
                new MessageInfo("birthdaySelectFragment", "LoginProfileActivity", birthday));
        // sendBackNext builds its own MessageInfo: the target goes into msgDesc, msgFrom stays
        // null and the enum value becomes the message, as the last three assertions show.
        viewModel.getLoginProfile().sendBackNext("LoginProfileActivity", LoginProfileLiveData.BackNext.NEXT);

        // Two entries mean delivery happened synchronously for each send, with neither value
        // replaced by the next.
        assertEquals(2, received.size());
        assertEquals("birthdaySelectFragment", received.get(0).getMsgFrom());
        assertSame(birthday, received.get(0).getMessage());
        assertEquals("LoginProfileActivity", received.get(1).getMsgDesc());
        assertNull(received.get(1).getMsgFrom());
        assertSame(LoginProfileLiveData.BackNext.NEXT, received.get(1).getMessage());
    }
}
