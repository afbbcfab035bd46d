/*
 * Runs the chat components end to end under Robolectric. It builds an activity and a
 * UniSDKInstance whose event sink prints each fired event. It configures a PageComponent through
 * its setters, mounts its host view, and pushes newer, older and common-phrase data before
 * simulating typing and a send tap. It then feeds a SessionListComponent two conversations and
 * calls PageModule.getVideoPreViewImage, printing whatever reaches the callback. Idling the main
 * looper lets work posted to it run before the clicks and again before the test returns.
 */
package io.dcloud.youchat.example;

import android.app.Activity;
import android.os.Looper;
import android.widget.EditText;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.UniSDKInstance;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.ui.action.AbsComponentData;
import io.dcloud.feature.uniapp.ui.component.AbsVContainer;
import io.dcloud.youchat.PageComponent;
import io.dcloud.youchat.PageModule;
import io.dcloud.youchat.R;
import io.dcloud.youchat.SessionListComponent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: plays the uni-app page's part over the stand-in host in stubs/, under Robolectric, and
 * prints every event that the components fire and every callback result.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        // setup() drives the activity through create, start and resume, so its window exists for
        // setContentView below.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UniSDKInstance page = new UniSDKInstance(activity, (type, params) -> System.out.println("event " + type + " " + JSON.toJSONString(params)));
        // Message times are seconds, not milliseconds; the list below places messages relative to
        // this value, e.g. now - 900 is fifteen minutes earlier.
        long now = System.currentTimeMillis() / 1000;

        PageComponent chat = new PageComponent(page, new AbsVContainer(), new AbsComponentData(null));
        chat.setOptions(JSON.parseObject("{enableNavbarLeftAction:true,enableNavbarRightAction:true,navbarActionColor:'#333333',navbarBackGround:'#ededed',navbarTitleColor:'#1F1F1F',enableSafeTips:true}"));
        chat.setUserInfo(JSON.parseObject("{userID:'me',avatar:'avatar/me.png'}"));
        chat.setSession(JSON.parseObject("{name:'小王',avatar:'avatar/wang.png'}"));
        chat.setDoc(activity.getFilesDir().getAbsolutePath());
        // The list mixes text from each side, an outgoing message with isPeerRead false, and two
        // custom elements whose extension is itself a JSON string inside the payload.
        chat.setMessageList(JSON.parseArray("["
                + "{ID:'1',type:'TIMTextElem',from:'wang',to:'me',time:" + (now - 900) + ",payload:{text:'你好'}},"
                + "{ID:'2',type:'TIMTextElem',from:'me',to:'wang',time:" + (now - 600) + ",isPeerRead:false,payload:{text:'你好，在的'}},"
                + "{ID:'3',type:'TIMCustomElem',from:'wang',to:'me',time:" + (now - 300) + ",payload:{data:'exchangeWechat',extension:'{\"text\":\"我想和你交换微信\",\"status\":0}'}},"
                + "{ID:'4',type:'TIMCustomElem',from:'wang',to:'me',time:" + (now - 200) + ",payload:{data:'sys_recruit',extension:'{\"jobTitle\":\"店员\",\"payMoney\":\"200\",\"payType\":\"元/天\",\"industryType\":\"offline\",\"jobArea\":\"A\",\"jobHouseroom\":\"3\",\"jobHousenum\":\"05\",\"mainbody\":\"company\",\"industryTitle\":\"零售\"}'}}"
                + "]"));
        // The later findViewById calls on the activity reach R.id.input and R.id.sendBtn because
        // the component's host view becomes the activity's content here.
        activity.setContentView(chat.getHostView());

        // insertMessage passes a message newer than every other one, and loadMoreData one older
        // than all of them (now - 3600), so both ends of the list are used.
        chat.insertMessage(JSON.parseObject("{ID:'5',type:'TIMTextElem',from:'me',to:'wang',time:" + now + ",payload:{text:'好的'}}"));
        chat.loadMoreData(JSON.parseArray("[{ID:'0',type:'TIMTextElem',from:'wang',to:'me',time:" + (now - 3600) + ",payload:{text:'早'}}]"));
        chat.updateCommonly(JSON.parseArray("[{wordsContent:'您好，请问还招人吗？'}]"));
        // Runs the tasks queued on the main looper so the UI reflects the data before the
        // simulated input.
        shadowOf(Looper.getMainLooper()).idle();
        // the user types and taps send
        ((EditText) activity.findViewById(R.id.input)).setText("在吗");
        // performClick goes through the send button's click listener just as a tap would.
        activity.findViewById(R.id.sendBtn).performClick();

        // The component data carries its height as a "600px" string in a one-entry map.
        SessionListComponent sessions = new SessionListComponent(page, new AbsVContainer(), new AbsComponentData(Collections.<String, Object>singletonMap("height", "600px")));
        sessions.setData(JSON.parseArray("["
                + "{conversationID:'C2Cwang',isPinned:true,unreadCount:2,userProfile:{nick:'小王',avatar:'avatar/wang.png'},lastMessage:{lastTime:" + now + ",type:'TIMTextElem',payload:{text:'好的'}}},"
                + "{conversationID:'C2Cli',isPinned:false,unreadCount:0,userProfile:{nick:'小李',avatar:'avatar/li.png'},lastMessage:{lastTime:" + (now - 86400) + ",type:'TIMCustomElem',payload:{data:'exchangePhone'}}}"
                + "]"));

        // The module is created directly, so its instance field is assigned by hand before the
        // call.
        PageModule module = new PageModule();
        module.mUniSDKInstance = page;
        // No file exists at the given video path; both callback variants print what they receive.
        module.getVideoPreViewImage(JSON.parseObject("{video_path:'file:///no/such/video.mp4',save_path:'" + activity.getFilesDir() + "'}"), new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println("callback " + data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                System.out.println("callback " + data);
            }
        });
        // Idles again so results posted to the main looper are printed before the test ends.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
