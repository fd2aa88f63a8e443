/*
 * Keeps one TCP link to the game server for the app. A worker thread connects, starts a reader
 * thread and signs in with the stored token; the reader then parses each JSON frame it receives
 * and turns it into an in-app broadcast whose "flag" extra names the event. Callers reach the
 * public request methods through LocalBinder, and each request is built and written by writeFrame
 * on a new thread, never on the caller's thread. The socket field mClientSocket is read and
 * replaced by every thread. When the link drops, the reader sets the field to null and posts
 * reconnect, and MainSocketThread connects only when it finds the field null. onDestroy closes the
 * socket and drops pending reconnects, so the reader's exit does not open a new link.
 */
package com.velsanix.ecup.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;

import com.google.gson.Gson;
import com.velsanix.ecup.RedEnvelopeGameActivity;
import com.velsanix.ecup.XCupApplication;
import com.velsanix.ecup.bean.FriendNewVo;
import com.velsanix.ecup.bean.RedGameCaughtPagVo;
import com.velsanix.ecup.bean.RedGameCaughterVo;
import com.velsanix.ecup.bean.RedGameDrinkPunishVo;
import com.velsanix.ecup.bean.RedGameDrinkVo;
import com.velsanix.ecup.bean.RedGameJoinResultVo;
import com.velsanix.ecup.bean.RedGameOverVo;
import com.velsanix.ecup.bean.RedGameRunVo;
import com.velsanix.ecup.bean.RedGameStartRespVo;
import com.velsanix.ecup.bean.RedGameStartVo;
import com.velsanix.ecup.bean.RedGameStatusVo;
import com.velsanix.ecup.bean.RedPackageRushVo;
import com.velsanix.ecup.bean.RedPagPunishVo;
import com.velsanix.ecup.bean.SocketAuthVo;
import com.velsanix.ecup.bean.SocketClinkVo;
import com.velsanix.ecup.bean.SocketRespVo;
import com.velsanix.ecup.bean.WineGameScoreUpdateVo;
import com.velsanix.ecup.bean.WineGameStartVo;
import com.velsanix.ecup.common.ConfigUtil;
import com.velsanix.ecup.fragment.TabToastFragment;
import com.velsanix.ecup.log.LogTrace;
import com.velsanix.ecup.util.NetworkState;
import com.velsanix.ecup.util.SPUtil;
import com.velsanix.ecup.util.TipsUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Random;

/**
 * The connection starts in onCreate, not onStartCommand, so it is opened once per service instance
 * however often the service is started or bound.
 */
public class ClientSocketService extends Service {

    private final static String TAG = "ClientSocketService";

    /**
     * Replaced by establishSocketConnection and set to null by the reader thread after a lost
     * link. Null lets MainSocketThread connect again; a non-null socket that is not connected
     * sends the sender threads into their reconnect branch.
     */
    public Socket mClientSocket = null;   //服务端socket

    /**
     * Hold the most recently started reader and connect threads; a new thread is made for every
     * connect or re-read, and each of these fields is overwritten.
     */
    private MainSocketReaderThread mainSocketReaderThread = null;
    private MainSocketThread mainSocketThread = null;

    /**
     * Created in onCreate, so it is tied to the thread that runs onCreate (the main thread for a
     * service); reconnect and the posted toasts run there rather than on worker threads.
     */
    private Handler myHandler = null;

    /**
     * This field and the message fields below each hold the last message of their kind that a
     * worker thread built or the reader thread parsed. Each is used right after it is set, in the
     * same method, and the next send or receive of that kind overwrites it.
     */
    private SocketAuthVo socketAuthVo = null;       //用户socket连接验证
    /**
     * A first, generic parse of every frame; its method, data.method, data.punish and debug.punish
     * fields choose the branch in the reader thread.
     */
    private SocketRespVo mSocketRespVo = null;

    private RedGameStartVo mGameRedStartVo = null;   //游戏开始
    private RedGameStartRespVo mGameRedStartRespVo = null;

    private RedGameStatusVo mRedGameStatusVo = null;  //gametoast

    private RedGameRunVo mGameRedRunVo = null;
    private RedGameDrinkVo mGameDrinkVo = null;  //drink
    private RedGameCaughterVo mGameCaughterVo = null;  //被抓到了
    private SocketClinkVo socketClinkVo = null;      //击杯
    private RedGameJoinResultVo mGameRedJoinResultVo =  null;

    private RedPackageRushVo mRedPagRushVo = null;  //抢包
    private RedPagPunishVo mRedPagPunishVo = null;   //抢包 成功后的发送
    private RedGameDrinkPunishVo mRedGameDrinkPunishVo = null;  //红酒的饮酒
    private RedGameOverVo mRedGameOverVo = null;

    /**
     * Counts failed or repeated connection attempts. It is set back to 0 after a successful
     * connect and after the final give-up toast. establishSocketConnection also adds one on each
     * call.
     */
    private int faultCount;
    /**
     * Source of the seq value of every outgoing message: nextInt(5000) gives 0 to 4999 as a
     * string, so two messages can carry the same seq.
     */
    private Random mRandom = null;

    /**
     * The same LocalBinder instance is returned to every client that binds.
     */
    private final IBinder mBinder = new LocalBinder();

    @Override
    public void onCreate() {
        LogTrace.i(TAG, "onCreate", "+++++++++++++++++");
        this.mRandom = new Random();
        this.myHandler = new Handler();
        // Without a network at creation no connect thread is started; only the toast below is
        // shown.
        if(NetworkState.getNetworkState(this)){
            initialization();
        }else{
            TipsUtil.toast(ClientSocketService.this, "网络连接不可用,请稍后再试!");
        }
    }
    /**
     * Starts a new MainSocketThread on each call; onCreate and reconnect are the two callers.
     */
    private void initialization(){
        this.mainSocketThread = new MainSocketThread();
        this.mainSocketThread.start();
    }

    /** Connects again after connecting failed or the link was lost; the new link signs in itself. */
    private final Runnable reconnect = new Runnable() {
        @Override
        public void run() {
            // Only starts a thread, so no network work runs on the Handler's thread. That thread
            // does nothing if mClientSocket is still non-null.
            initialization();
        }
    };

    /**
     * 发送一个请求,请求验证
     */
    public void authenticationCheck(){
        // Each call starts a fresh SocketAuthThread. It is called once after a first successful
        // connect, and by SocketAuthThread itself while the socket is not yet connected.
        System.out.println("创建了  socketAuthThread");
        SocketAuthThread socketAuthThread = new SocketAuthThread();
        socketAuthThread.start();
    }

    /**
     * 发送请求
     * @param methodName
     * @param tokenParam
     *
     */
    public void gameRedStartRequest(String methodName,String tokenParam,String roleParam,String versionParam){
        // The parameters are kept in the runnable, so that after a reconnect the same start
        // request can be sent again through this method.
        RedGameStartRunnable mRedGameStartRunnable = new RedGameStartRunnable(methodName,tokenParam,roleParam,versionParam);
        Thread thread = new Thread(mRedGameStartRunnable);
        thread.start();
    }

    /**
     * 剑豪之王开始
     *
     * @param methodName
     * @param tokenParam
     * @param roleParam
     */
    public void gameWineStartRequest(String methodName,String tokenParam,String roleParam){
        // Same flow as gameRedStartRequest, but without a version value.
        WineGameStartRunnable mWineGameStartRunnable = new WineGameStartRunnable(methodName,tokenParam,roleParam);
        Thread thread = new Thread(mWineGameStartRunnable);
        thread.start();
    }

    /**
     * 剑豪之王结束
     *
     * @param methodName
     * @param tokenParam
     */
    public void gameWineExitRequest(String methodName,String tokenParam){
        // The message is built by WineGameOverRunnable using the RedGameOverVo type.
        WineGameOverRunnable mWineGameOverRunnable = new WineGameOverRunnable(methodName,tokenParam);
        Thread thread = new Thread(mWineGameOverRunnable);
        thread.start();
    }

    /**
     * 剑豪之王running
     * @param methodName
     * @param tokenParam
     */
    public void gameWineRunRequest(String methodName,String tokenParam){
        // WineGameRunRunnable encodes this request with the RedGameRunVo type.
        WineGameRunRunnable mWineGameRunRunnable = new WineGameRunRunnable(methodName,tokenParam);
        Thread thread = new Thread(mWineGameRunRunnable);
        thread.start();
    }

    /**
     * 剑豪之王得分同步接口
     * @param methodName
     * @param tokenParam
     * @param scoreParam
     * @param timesParam
     */
    public void gameWineScoreRequest(String methodName,String tokenParam,String scoreParam, String timesParam){
        // Score and times are passed through as strings; their form is not checked here.
        WineGameScoreUpdateRunnable mWineGameScoreUpdateRunnable = new WineGameScoreUpdateRunnable(methodName,tokenParam,scoreParam,timesParam);
        Thread thread = new Thread(mWineGameScoreUpdateRunnable);
        thread.start();
    }

    /**
     * 红包游戏发送
     * @param methodName
     * @param tokenParam
     *
     */
    public void gameRedRunRequest(String methodName,String tokenParam){
        // Writes through RedGameRunRunnable, which also stores the built message in mGameRedRunVo.
        RedGameRunRunnable mRedGameRunRunnable = new RedGameRunRunnable(methodName, tokenParam);
        Thread thread = new Thread(mRedGameRunRunnable);
        thread.start();
    }

    /**
     * 发送击杯
     */
    public void doubleClinkRequest(String methodName,String fs,String ts, final int position){
        // position is 1-based: position 3 picks lightColor[2]. A position of 0 or past the array
        // end throws ArrayIndexOutOfBoundsException, here on the caller's thread or, in the
        // delayed case, on the Handler's thread.
        if (!XCupApplication.getInstance().isGamePlaying) {
            // With no game playing the light change waits 3 s on the Handler, while the clink
            // message below still goes out at once.
            myHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    //3秒后再变色
                    XCupApplication.getInstance().localBinder.getService()
                            .changeLight(TabToastFragment.lightColor[position - 1], (byte) 0x02, (byte) 0x01, (byte) 0x01);
                }
            }, 3 * 1000);
        } else {
            // During a game the light changes at once and passes 0x01 where the delayed call
            // passes 0x02.
            XCupApplication.getInstance()
                                .localBinder.getService().changeLight(TabToastFragment.lightColor[position - 1], (byte) 0x01, (byte) 0x01, (byte) 0x01);
        }

        // Sent whichever branch ran above; ClinkRunnable reads the token from local storage
        // itself.
        ClinkRunnable mClinkRunnable = new ClinkRunnable(methodName,fs,ts);
        Thread thread = new Thread(mClinkRunnable);
        thread.start();
    }

    /**
     * 发送打酒请求
     * @param methodName
     * @param tokenParam
     * @param punishParam
     */
    public void drinkPunishRequest(String methodName,String tokenParam,String punishParam){
        // punishParam only travels with a retry; DrinkPunishRunnable puts a fixed punish value
        // into the message.
        DrinkPunishRunnable mDrinkPunishRunnable = new DrinkPunishRunnable(methodName,tokenParam,punishParam);
        Thread thread = new Thread(mDrinkPunishRunnable);
        thread.start();
    }

    /**
     * 发送退出游戏请求
     * @param methodName
     * @param tokenParam
     */
    public void gameOverRequest(String methodName,String tokenParam){
        // Runs GameOverRunnable, which records the built message in mRedGameOverVo.
        GameOverRunnable mGameOverRunnable = new GameOverRunnable(methodName,tokenParam);
        Thread thread = new Thread(mGameOverRunnable);
        thread.start();
    }

    /**
     * 发送抢包成功信息
     * @param methodName
     * @param tokenParam
     * @param punishParam
     * @param serialParam
     */
    public void packagePunishRequest(String methodName,String tokenParam,String punishParam,String serialParam){
        // punishParam is carried for retries only; PackagePunishRunnable sends a fixed punish
        // value together with serialParam.
        PackagePunishRunnable mPagPunishRunnable = new PackagePunishRunnable(methodName,tokenParam,punishParam,serialParam);
        Thread thread = new Thread(mPagPunishRunnable);
        thread.start();
    }

    /**
     * Writes one frame whole while holding the stream, so frames that threads send at the same
     * time do not interleave.
     */
    private static void writeFrame(OutputStream outPutStream, String requestJson) throws IOException {
        // The lock is the stream object, so it serialises writers only while every sender obtains
        // the same stream object for the current socket.
        synchronized (outPutStream) {
            outPutStream.write(ConfigUtil.MESSAGE_START);
            // Counts UTF-8 bytes, not chars. A JSON of 20 bytes gives 26: the 20 bytes plus one
            // start byte, four length bytes and one end byte, matching the 6 the reader subtracts.
            // A Chinese character adds 3 bytes.
            int frameLength = requestJson.getBytes("utf-8").length + 6;
            // Little-endian int: a length of 26 goes out as 1A 00 00 00.
            outPutStream.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(frameLength).array());
            outPutStream.write(requestJson.getBytes("utf-8"));
            outPutStream.write(ConfigUtil.MESSAGE_END);
            // Flushes inside the lock so the whole frame leaves before another thread can write.
            outPutStream.flush();
        }
    }

    /***************************建立socket连接部分********************************
     * 发送的格式：起始字节 MESSAGE_START、4字节小端长度(json长度 + 6)、utf-8 编码的json、结束字节 MESSAGE_END
     */
    class SocketAuthThread extends Thread{

        /**
         * Signs in over the current socket. A null socket means nothing is sent and no retry is
         * scheduled.
         */
        public void run() {
            try {
                if(mClientSocket != null){
                    if (mClientSocket.isConnected()) {
                        socketAuthVo = new SocketAuthVo();
                        socketAuthVo.setMethod("auth");
                        socketAuthVo.setSeq(String.valueOf(mRandom.nextInt(5000)));
                        SocketAuthVo.DataVo data = new SocketAuthVo.DataVo();
                        // The token is read from local storage on each attempt, so a retry picks
                        // up a token stored after the first try.
                        data.setToken(SPUtil.getDataFromLoacl(getApplicationContext(),"token"));
                        data.setVersion("1.1.5");
                        data.setPlatform("2");  //安卓
                        socketAuthVo.setData(data);
                        Gson gson = new Gson();
                        String requestJson = gson.toJson(socketAuthVo);
                        OutputStream outPutStream  = mClientSocket.getOutputStream();
                        writeFrame(outPutStream, requestJson);
                    }else{
                        try {
                            // Replaces the socket; the finally below starts another sign-in
                            // attempt whether this worked or threw. An IOException from it reaches
                            // the outer catch only after that new attempt has started.
                            establishSocketConnection(mClientSocket);
                            Thread.sleep(2000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }finally{
                            authenticationCheck();
                        }
                    }
                }
            } catch (UnknownHostException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {

            }
        }

    }


    /**
     * 连接建立
     */
    class MainSocketThread extends Thread{

        public MainSocketThread(){
        }

        public void run() {
            // The network check runs again here because reconnect can start this thread long after
            // onCreate.
            if(NetworkState.getNetworkState(ClientSocketService.this)){
                // A non-null socket is taken as a link already made or being handled, so the
                // thread does nothing.
                if (mClientSocket == null) {
                    try {
                        // This constructor blocks until the TCP link is made or throws, so it runs
                        // only on this worker thread.
                        mClientSocket = new Socket(ConfigUtil.ip,ConfigUtil.clientPort);
                        if(mClientSocket.isConnected()){
                            System.out.println("socket和 remote server socket连接成功了!");
                            faultCount = 0;
                            // The reader starts before sign-in so that the server's reply to the
                            // auth frame is read.
                            mainSocketReaderThread = new MainSocketReaderThread();
                            mainSocketReaderThread.start();
                            authenticationCheck();
                            return;
                        }
                        // Each pass replaces the socket through establishSocketConnection, which
                        // adds one to faultCount, then waits 1.5 s. The loop leaves once
                        // faultCount is 3.
                        while(faultCount != 3){
                            establishSocketConnection(mClientSocket);
                            try {
                                Thread.sleep(1500);
                                if(mClientSocket.isConnected()){
                                    faultCount = 0;
                                    System.out.println("重连  socket和remote server socket连接上了");
                                    // On this path a reader is started but no sign-in is sent.
                                    mainSocketReaderThread = new MainSocketReaderThread();
                                    mainSocketReaderThread.start();
                                    return;
                                }
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            } finally {

                            }
                        }
                        // Reset so a later attempt counts from zero again.
                        faultCount =0;
                        TipsUtil.toast(getApplicationContext(),"网络环境不可用,请稍后再试!");
                        return;
                    } catch (UnknownHostException e) {
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {

                    }
                    // Connecting failed: try again 1.5 s later, three times at most, then say so.
                    if (faultCount++ < 3) {
                        // faultCount is tested before it grows. Failures with 0, 1 and 2 post
                        // reconnect and leave it at 1, 2 and 3; the next failure finds 3, resets
                        // it to 0 and shows the toast. That makes one first try plus three
                        // retries.
                        myHandler.postDelayed(reconnect, 1500);
                    } else {
                        faultCount = 0;
                        // The toast is posted to the Handler because a Toast needs a thread with a
                        // Looper, which this worker thread does not have.
                        myHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                TipsUtil.toast(getApplicationContext(), "网络环境不可用,请稍后再试!");
                            }
                        });
                    }
                }
            }else{
                // No network: only a toast is shown and no reconnect is posted, so a new
                // connection waits for the next call to initialization.
                myHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        TipsUtil.toast(ClientSocketService.this, "网络连接不可用,请稍后再试!");
                    }
                });
            }
        }
    }

    /**
     * Runs for the lifetime of one socket, reading frames until the stream ends or fails, and then
     * hands over to reconnect.
     */
    class MainSocketReaderThread extends Thread{

        public MainSocketReaderThread(){
        }
        /**
         * Holds the text of the frame being handled; it is a field of the thread object, so each
         * reader thread has its own.
         */
        String dataStr = null;

        public void run() {
            if(mClientSocket != null){
                if(mClientSocket.isConnected()){
                    try {
                        // Each frame is read by its length: 0xAA, int32 LE length (JSON bytes + 6), the JSON, 0x0A.
                        DataInputStream frameReader = new DataInputStream(mClientSocket.getInputStream());
                        // Byte 0 receives the start byte and bytes 1 to 4 the length field.
                        byte[] head = new byte[5];
                        // A read of -1 means the server closed the stream between frames, which
                        // ends the loop cleanly. The value of the start byte is not checked.
                        while (frameReader.read(head, 0, 1) != -1) {
                            // readFully blocks until all four bytes arrive; if the stream ends
                            // part way it throws EOFException, which the IOException catch
                            // handles.
                            frameReader.readFully(head, 1, 4);
                            // A length of 26 allocates 20 bytes for the JSON. A length of exactly
                            // 6 gives an empty array, and a length below 6 gives a negative size
                            // that throws NegativeArraySizeException; the finally still runs
                            // before the thread ends.
                            byte[] json = new byte[ByteBuffer.wrap(head, 1, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() - 6];
                            frameReader.readFully(json);
                            // Consumes the end byte so the next read starts at the next frame; its
                            // value is not checked.
                            frameReader.read();
                            dataStr = new String(json, "utf-8");
                            // An empty body (length field 6) is skipped without a broadcast.
                            if(dataStr.length() > 0){
                                System.out.println("服务端 server socket返回的data response=" + dataStr);
                                Gson gson = new Gson();
                                mSocketRespVo = gson.fromJson(dataStr, SocketRespVo.class);
                                // Branches are tested in order and the first match wins. Some
                                // compare the top-level method and others data.method, so a frame
                                // whose two fields both match is handled by the earlier branch.
                                if ("/game/red/start/".equals(mSocketRespVo.getMethod())) {
                                    mGameRedStartRespVo = gson.fromJson(dataStr, RedGameStartRespVo.class);   //游戏开始的回复
                                    startGame(mGameRedStartRespVo);                                           //通知并显示游戏开始页面
                                } else if ("/game/hit/start/".equals(mSocketRespVo.getMethod())) {
                                    // The raw JSON goes out as a string extra, and the receiver
                                    // parses it itself. setPackage keeps the broadcast inside this
                                    // app.
                                    Intent intent = new Intent();
                                    intent.putExtra("flag", "wineGameStart");
                                    intent.putExtra("startRespMsg", dataStr);
                                    intent.setAction("com.velsanix.ecup.wineGame");
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                } else if ("/game/hit/run/".equals(mSocketRespVo.getData().getMethod())) {
                                    Intent intent = new Intent();
                                    intent.putExtra("flag", "wineGameRun");
                                    intent.putExtra("runRespMsg", dataStr);
                                    intent.setAction("com.velsanix.ecup.wineGame");
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                } else if ("/game/hit/exit/".equals(mSocketRespVo.getData().getMethod())) {
                                    Intent intent = new Intent();
                                    intent.putExtra("flag", "wineGameExit");
                                    intent.putExtra("endRespMsg", dataStr);
                                    intent.setAction("com.velsanix.ecup.wineGame");
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                } else if ("/game/hit/join/".equals(mSocketRespVo.getData().getMethod())) {
                                    Intent intent = new Intent();
                                    intent.putExtra("flag", "wineGameJoin");
                                    intent.putExtra("joinRespMsg", dataStr);
                                    // Uses its own action, so only receivers registered for the
                                    // wineGameJoin action get the join reply.
                                    intent.setAction("com.velsanix.ecup.wineGameJoin");
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                }else if ("/game/hit/ranking/".equals(mSocketRespVo.getData().getMethod())) {
                                    Intent intent = new Intent();
                                    intent.putExtra("flag", "wineGameRank");
                                    intent.putExtra("rankRespMsg", dataStr);
                                    intent.setAction("com.velsanix.ecup.wineGame");
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                }else if ("/friend/new/".equals(mSocketRespVo.getData().getMethod())) {
                                    // The frame is parsed again as FriendNewVo, and only its data
                                    // part is re-serialised into the newFriend extra.
                                    FriendNewVo mFriendNewVo = gson.fromJson(dataStr, FriendNewVo.class);
                                    Intent intent = new Intent();
                                    intent.setAction("com.velsanix.ecup.mainReceiver");
                                    intent.setPackage(getPackageName());
                                    String nFriend = gson.toJson(mFriendNewVo.getData());
                                    intent.putExtra("newFriend", nFriend);
                                    sendBroadcast(intent);
                                }else if("/game/red/join/".equals(mSocketRespVo.getData().getMethod())){   //击杯  新建的当前红包活动的用户列表
                                    // The user list goes out as a Parcelable list extra, so the
                                    // receiver gets the objects rather than JSON.
                                    mGameRedJoinResultVo = gson.fromJson(dataStr, RedGameJoinResultVo.class);
                                    Intent intent = new Intent();
                                    intent.putExtra("flag", "gameClink");
                                    intent.putExtra("statusCode", mGameRedJoinResultVo.getCode());
                                    intent.putParcelableArrayListExtra("clinkList", mGameRedJoinResultVo.getData().getUser());
                                    intent.setAction("com.velsanix.ecup.redGame");
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                }else if("/cup/toast/".equals(mSocketRespVo.getMethod())){   //游戏前期状态监控的返回
                                    mRedGameStatusVo = gson.fromJson(dataStr, RedGameStatusVo.class);
                                    Intent intent = new Intent();
                                    intent.putExtra("flag", "gameStatus");
                                    intent.putExtra("statusCode", mRedGameStatusVo.getCode());
                                    intent.putExtra("statusMsg", mRedGameStatusVo.getMsg());
                                    intent.setAction("com.velsanix.ecup.redGame");
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                } else if("/game/red/run/".equals(mSocketRespVo.getMethod())){
                                    Intent intent = new Intent();
                                    intent.putExtra("flag","gameMore");
                                    intent.putExtra("statusCode",mSocketRespVo.getCode());
                                    intent.putExtra("statusStr",mSocketRespVo.getMsg());
                                    intent.setAction("com.velsanix.ecup.redGame");
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                }else if("/game/red/hit/".equals(mSocketRespVo.getData().getMethod())){      //被抓到
                                    mGameCaughterVo = gson.fromJson(dataStr,RedGameCaughterVo.class);
                                    Intent intent = new Intent();
                                    intent.putExtra("flag","gameCaughted");
                                    intent.putExtra("statusCode",mGameCaughterVo.getCode());
                                    // caughtId carries the hit value from the frame's data part.
                                    intent.putExtra("caughtId",mGameCaughterVo.getData().getHit());
                                    intent.setAction("com.velsanix.ecup.redGame");
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                }else if("/game/red/punish/".equals(mSocketRespVo.getData().getMethod())) {
                                    //轮到你喝了,或者红包的推送
                                    if ("beer".equals(mSocketRespVo.getData().getPunish())) {  //轮到你喝了
                                        mGameDrinkVo = gson.fromJson(dataStr, RedGameDrinkVo.class);
                                        Intent intent = new Intent();
                                        intent.putExtra("flag", "gameDrink");
                                        intent.putExtra("statusCode",mGameDrinkVo.getCode());
                                        intent.putExtra("punish",mGameDrinkVo.getData().getPunish());
                                        intent.setAction("com.velsanix.ecup.redGame");
                                        intent.setPackage(getPackageName());
                                        sendBroadcast(intent);
                                    } else if ("red".equals(mSocketRespVo.getData().getPunish())) {    // 推送的抢红包信息
                                        // isCaughtFlag is a static field of
                                        // RedEnvelopeGameActivity read from this thread. When it
                                        // is set, continue skips this push and reading goes on
                                        // with the next frame.
                                        if(RedEnvelopeGameActivity.isCaughtFlag){        //已经被抓到
                                            continue;
                                        }else{
                                            mRedPagRushVo = gson.fromJson(dataStr, RedPackageRushVo.class);
                                            Intent intent = new Intent();
                                            intent.putExtra("flag", "packageRush");
                                            intent.putExtra("statusCode", mRedPagRushVo.getCode());
                                            intent.putExtra("statusMsg", mRedPagRushVo.getMsg());
                                            intent.putExtra("serial", mRedPagRushVo.getData().getSerial());
                                            intent.setAction("com.velsanix.ecup.redGame");
                                            intent.setPackage(getPackageName());
                                            sendBroadcast(intent);
                                        }
                                    }
                                }else if("/game/red/punish/".equals(mSocketRespVo.getMethod())){   //成功后收到的信息
                                    if("red".equals(mSocketRespVo.getDebug().getPunish())){
                                        RedGameCaughtPagVo mRedGamePagVo =gson.fromJson(dataStr, RedGameCaughtPagVo.class);
                                        Intent intent = new Intent();
                                        intent.putExtra("flag", "packageGo");
                                        intent.putExtra("statusCode",mRedGamePagVo.getCode());
                                        intent.putExtra("punish",mRedGamePagVo.getDebug().getPunish());
                                        intent.putExtra("serial",mRedGamePagVo.getDebug().getSerial());
                                        intent.putExtra("statusMsg", mRedGamePagVo.getMsg());
                                        // Uses its own action, redPagGo, rather than redGame.
                                        intent.setAction("com.velsanix.ecup.redPagGo");
                                        intent.setPackage(getPackageName());
                                        sendBroadcast(intent);
                                    }
                                }else if("/game/red/exit/".equals(mSocketRespVo.getData().getMethod())){   //游戏结束
                                    Intent intent = new Intent();
                                    intent.putExtra("flag", "gameOver");
                                    // The exit reply is sent as raw JSON for the receiver to
                                    // parse.
                                    intent.putExtra("exitResp", dataStr);
                                    intent.setAction("com.velsanix.ecup.redGame");
                                    intent.setPackage(getPackageName());
                                    sendBroadcast(intent);
                                }else if("/game/red/rush-over/".equals(mSocketRespVo.getData().getMethod())){   //抢包的全部结束了
                                    // The reverse of the red-envelope push above: rush-over is
                                    // broadcast only when the flag is set and skipped otherwise.
                                    if(RedEnvelopeGameActivity.isCaughtFlag){
                                        Intent intent = new Intent();
                                        intent.putExtra("flag", "rushOver");
                                        intent.putExtra("statusCode", mSocketRespVo.getCode());
                                        intent.setAction("com.velsanix.ecup.redGame");
                                        intent.setPackage(getPackageName());
                                        sendBroadcast(intent);
                                    }else{
                                        continue;
                                    }
                                }
                            }else{

                            }
                        }
                    } catch (IOException e) {
                        // Also catches EOFException from readFully when the stream ends mid-frame;
                        // either way the finally below runs.
                        e.printStackTrace();
                    } finally {
                        // The link is lost (the server closed it or reading failed): connect again
                        // 1.5 s later, unless the service closed it.
                        if (!mClientSocket.isClosed()) {
                            try {
                                // Closing first means later isClosed checks see this socket as
                                // finished.
                                mClientSocket.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            // Must be null before reconnect runs, because MainSocketThread does
                            // nothing while the field is non-null.
                            mClientSocket = null;
                            myHandler.postDelayed(reconnect, 1500);
                        }
                    }
                }else{
                    try {
                        // The socket is replaced, and after 2 s a new reader is started whether
                        // that worked or threw. If the new socket still reports not connected,
                        // that reader repeats this step.
                        establishSocketConnection(mClientSocket);
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally{
                        MainSocketReaderThread readerThread = new MainSocketReaderThread();
                        readerThread.start();
                    }
                }
            }
        }
    }

    /*******************************socket连接部分*****************************
     * 发送请求
     */

    class RedGameStartRunnable implements Runnable {
        OutputStream mOutPutStream = null;
        String methodName;
        String tokenParam;
        String roleParam;
        String versionParam;
        public RedGameStartRunnable(){}
        public RedGameStartRunnable(String methodName,String tokenParam,String roleParam,String versionParam){
            this.methodName = methodName;
            this.tokenParam = tokenParam;
            this.roleParam = roleParam;
            this.versionParam = versionParam;
        }

        /**
         * When the socket is null the request is dropped. When it is connected one frame is
         * written. Otherwise the socket is replaced and the request is passed back to
         * gameRedStartRequest, which starts a new thread.
         */
        @Override
        public void run() {
            if (mClientSocket != null) {
                if (mClientSocket.isConnected()) {
                    try {
                        // Stored in a shared field from this worker thread, so concurrent start
                        // requests overwrite each other's copy.
                        mGameRedStartVo = new RedGameStartVo();
                        mGameRedStartVo.setMethod(methodName);
                        mGameRedStartVo.setSeq(String.valueOf(mRandom.nextInt(5000)));
                        RedGameStartVo.DataVo data = new RedGameStartVo.DataVo();
                        data.setToken(tokenParam);
                        data.setRole(roleParam);
                        // The version comes from the caller here, unlike the auth message, which
                        // sets its own.
                        data.setVersion(versionParam);
                        mGameRedStartVo.setData(data);
                        Gson gson = new Gson();
                        String requestJson = gson.toJson(mGameRedStartVo);
                        mOutPutStream = mClientSocket .getOutputStream();
                        writeFrame(mOutPutStream, requestJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {

                    }
                }else{
                    try {
                        // If this throws, the 2 s sleep is skipped and the resend in the finally
                        // runs at once.
                        establishSocketConnection(mClientSocket);
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally{
                        // The resend runs whether or not reconnecting worked, so retries repeat
                        // until the socket reports connected or the field becomes null.
                        gameRedStartRequest(methodName,tokenParam,roleParam,versionParam);
                    }
                }
            }
        }
    }

    /**
     * 剑豪之王开始游戏
     */
    class WineGameStartRunnable implements Runnable {
        OutputStream mOutPutStream = null;
        String methodName;
        String tokenParam;
        String roleParam;
        public WineGameStartRunnable(){}
        public WineGameStartRunnable(String methodName,String tokenParam,String roleParam){
            this.methodName = methodName;
            this.tokenParam = tokenParam;
            this.roleParam = roleParam;
        }

        /**
         * Follows the same three-way pattern as RedGameStartRunnable. The message is a local
         * variable, so no field of the service is touched.
         */
        @Override
        public void run() {
            if (mClientSocket != null) {
                if (mClientSocket.isConnected()) {
                    try {
                        WineGameStartVo mGameWineStartVo = new WineGameStartVo();
                        mGameWineStartVo.setMethod(methodName);
                        mGameWineStartVo.setSeq(String.valueOf(mRandom.nextInt(5000)));
                        WineGameStartVo.DataVo data = new WineGameStartVo.DataVo();
                        data.setToken(tokenParam);
                        data.setRole(roleParam);
                        mGameWineStartVo.setData(data);
                        Gson gson = new Gson();
                        String requestJson = gson.toJson(mGameWineStartVo);
                        mOutPutStream = mClientSocket.getOutputStream();
                        writeFrame(mOutPutStream, requestJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {

                    }
                }else{
                    try {
                        establishSocketConnection(mClientSocket);
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally{
                        // Resends through gameWineStartRequest on a new thread with the same three
                        // values.
                        gameWineStartRequest(methodName,tokenParam,roleParam);
                    }
                }
            }
        }
    }

    /**
     * 剑豪之王游戏结束
     */
    class WineGameOverRunnable implements Runnable {
        OutputStream mOutPutStream = null;
        String methodNameParam;
        String tokenParam;
        public WineGameOverRunnable(){}
        public WineGameOverRunnable(String methodNameParam,String tokenParam){
            this.methodNameParam = methodNameParam;
            this.tokenParam = tokenParam;
        }

        @Override
        public void run() {
            if (mClientSocket != null) {
                if (mClientSocket.isConnected()) {
                    try {
                        // A local with the same name as the field mRedGameOverVo, so this send
                        // leaves that field unchanged.
                        RedGameOverVo mRedGameOverVo = new RedGameOverVo();
                        mRedGameOverVo.setMethod(methodNameParam);
                        mRedGameOverVo.setSeq(String.valueOf(mRandom.nextInt(5000)));
                        RedGameOverVo.DataVo data = new RedGameOverVo.DataVo();
                        data.setToken(tokenParam);
                        mRedGameOverVo.setData(data);
                        Gson gson = new Gson();
                        String requestJson = gson.toJson(mRedGameOverVo);
                        mOutPutStream = mClientSocket.getOutputStream();
                        writeFrame(mOutPutStream, requestJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {

                    }
                }else{
                    try {
                        establishSocketConnection(mClientSocket);
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally{
                        // Hands the request back to gameWineExitRequest, which starts a new
                        // WineGameOverRunnable.
                        gameWineExitRequest(methodNameParam,tokenParam);
                    }
                }
            }
        }
    }


    /**
     * 剑豪之王游戏running发送
     */
    class WineGameRunRunnable implements Runnable {
        OutputStream mOutPutStream = null;
        String methodNameParam;
        String tokenParam;
        public WineGameRunRunnable(){}
        public WineGameRunRunnable(String methodNameParam,String tokenParam){
            this.methodNameParam = methodNameParam;
            this.tokenParam = tokenParam;
        }

        @Override
        public void run() {
            if (mClientSocket != null) {
                if (mClientSocket.isConnected()) {
                    try {
                        // Encoded with the RedGameRunVo type but held in a local, so mGameRedRunVo
                        // is not changed by wine-game sends.
                        RedGameRunVo mWineGameRunVo = new RedGameRunVo();
                        mWineGameRunVo.setMethod(methodNameParam);
                        mWineGameRunVo.setSeq(String.valueOf(mRandom.nextInt(5000)));
                        RedGameRunVo.DataVo data = new RedGameRunVo.DataVo();
                        data.setToken(tokenParam);
                        mWineGameRunVo.setData(data);
                        Gson gson = new Gson();
                        String requestJson = gson.toJson(mWineGameRunVo);
                        mOutPutStream = mClientSocket.getOutputStream();
                        writeFrame(mOutPutStream, requestJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {

                    }
                }else{
                    try {
                        establishSocketConnection(mClientSocket);
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally{
                        // Retries through gameWineRunRequest with the same method name and token.
                        gameWineRunRequest(methodNameParam,tokenParam);
                    }
                }
            }
        }
    }

    /**
     * 剑豪之王得分同步接口
     */
    class WineGameScoreUpdateRunnable implements Runnable {
        OutputStream mOutPutStream = null;
        String methodNameParam;
        String tokenParam;
        String scoreParam;
        String timesParam;
        public WineGameScoreUpdateRunnable(){}
        public WineGameScoreUpdateRunnable(String methodNameParam,String tokenParam,String scoreParam,String timesParam){
            this.methodNameParam = methodNameParam;
            this.tokenParam = tokenParam;
            this.scoreParam = scoreParam;     //总分数
            this.timesParam = timesParam;     //段数
        }

        @Override
        public void run() {
            if (mClientSocket != null) {
                if (mClientSocket.isConnected()) {
                    try {
                        WineGameScoreUpdateVo mWineGameScoreUpdateVo = new WineGameScoreUpdateVo();
                        mWineGameScoreUpdateVo.setMethod(methodNameParam);
                        mWineGameScoreUpdateVo.setSeq(String.valueOf(mRandom.nextInt(5000)));
                        WineGameScoreUpdateVo.DataVo data = new WineGameScoreUpdateVo.DataVo();
                        data.setToken(tokenParam);
                        // Score and times are copied as given, with no parsing or range check.
                        data.setScore(scoreParam);
                        data.setTimes(timesParam);
                        mWineGameScoreUpdateVo.setData(data);
                        Gson gson = new Gson();
                        String requestJson = gson.toJson(mWineGameScoreUpdateVo);
                        mOutPutStream = mClientSocket.getOutputStream();
                        writeFrame(mOutPutStream, requestJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {

                    }
                }else{
                    try {
                        establishSocketConnection(mClientSocket);
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally{
                        // Retries with all four values kept from the first call.
                        gameWineScoreRequest(methodNameParam,tokenParam,scoreParam,timesParam);
                    }
                }
            }
        }
    }

    /**
     * 红包游戏running发送
     */
    class RedGameRunRunnable implements Runnable {
        OutputStream mOutPutStream = null;
        String methodName;
        String tokenParam;
        public RedGameRunRunnable(){}
        public RedGameRunRunnable(String methodName,String tokenParam){
            this.methodName = methodName;
            this.tokenParam = tokenParam;
        }

        @Override
        public void run() {
            if (mClientSocket != null) {
                if (mClientSocket.isConnected()) {
                    try {
                        // Unlike the wine-game run, this one stores the message in the shared
                        // field mGameRedRunVo.
                        mGameRedRunVo = new RedGameRunVo();
                        mGameRedRunVo.setMethod(methodName);
                        mGameRedRunVo.setSeq(String.valueOf(mRandom.nextInt(5000)));
                        RedGameRunVo.DataVo data = new RedGameRunVo.DataVo();
                        data.setToken(tokenParam);
                        mGameRedRunVo.setData(data);
                        Gson gson = new Gson();
                        String requestJson = gson.toJson(mGameRedRunVo);
                        mOutPutStream = mClientSocket.getOutputStream();
                        writeFrame(mOutPutStream, requestJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {

                    }
                }else{
                    try {
                        establishSocketConnection(mClientSocket);
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally{
                        // Retries through gameRedRunRequest, which starts another
                        // RedGameRunRunnable.
                        gameRedRunRequest(methodName,tokenParam);
                    }
                }
            }
        }
    }

    /**
     * Sends the clink message with the fs and ts values. Unlike the other senders it reads the
     * token from local storage, and after reconnecting it does not resend, so that clink is not
     * sent.
     */
    class ClinkRunnable implements Runnable {
        String methodName;
        String fs;
        String ts;
        public ClinkRunnable(){}
        public ClinkRunnable(String methodName,String fs,String ts){
            this.methodName = methodName;
            this.fs = fs;
            this.ts = ts;
        }

        public void run() {
            try {
                // Both tests sit in one condition, so a null socket falls through both branches
                // and nothing happens.
                if (mClientSocket != null && mClientSocket.isConnected()) {
                    System.out.println("执行method="+methodName);
                    System.out.println("mClientSocket.isConnected()"+mClientSocket.isConnected());
                    socketClinkVo = new SocketClinkVo();
                    socketClinkVo.setSeq(String.valueOf(mRandom.nextInt(5000)));
                    socketClinkVo.setMethod(methodName);
                    SocketClinkVo.DataVo data = new SocketClinkVo.DataVo();
                    // The token is read at send time rather than passed in by the caller.
                    data.setToken(SPUtil.getDataFromLoacl(getApplicationContext(),"token"));
                    data.setFs(fs);
                    data.setTs(ts);
                    socketClinkVo.setData(data);
                    Gson gson = new Gson();
                    String requestJson = gson.toJson(socketClinkVo);

                    OutputStream outPutStream  = mClientSocket.getOutputStream();
                    writeFrame(outPutStream, requestJson);
                } else if (mClientSocket != null) {
                    try {
                        // Replaces the socket and waits 2 s, but the clink is not passed back to
                        // doubleClinkRequest.
                        establishSocketConnection(mClientSocket);
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }finally{

            }
        }
    }

    /**
     * Sends the beer-punish message for the red game and resends through drinkPunishRequest after
     * a reconnect.
     */
    class DrinkPunishRunnable implements Runnable {
        OutputStream mOutPutStream = null;
        String methodNameParam;
        String tokenParam;
        String punishParam;
        public DrinkPunishRunnable(){}
        public DrinkPunishRunnable(String methodNameParam,String tokenParam,String punishParam){
            this.methodNameParam = methodNameParam;
            this.tokenParam = tokenParam;
            this.punishParam = punishParam;
        }

        @Override
        public void run() {
            if (mClientSocket != null) {
                if (mClientSocket.isConnected()) {
                    try {
                        mRedGameDrinkPunishVo = new RedGameDrinkPunishVo();
                        mRedGameDrinkPunishVo.setMethod(methodNameParam);
                        mRedGameDrinkPunishVo.setSeq(String.valueOf(mRandom.nextInt(5000)));
                        RedGameDrinkPunishVo.DataVo data = new RedGameDrinkPunishVo.DataVo();
                        data.setToken(tokenParam);
                        // The punish value is fixed here; punishParam is only carried for the
                        // retry call.
                        data.setPunish("beer");
                        mRedGameDrinkPunishVo.setData(data);
                        Gson gson = new Gson();
                        String requestJson = gson.toJson(mRedGameDrinkPunishVo);
                        mOutPutStream = mClientSocket.getOutputStream();
                        writeFrame(mOutPutStream, requestJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {

                    }
                }else{
                    try {
                        establishSocketConnection(mClientSocket);
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally{
                        // Retries with the same three values, including the unchanged punishParam.
                        drinkPunishRequest(methodNameParam,tokenParam,punishParam);
                    }
                }
            }
        }
    }

    /**
     * Sends the red-game exit message; the red-game and wine-game exits share the RedGameOverVo
     * type.
     */
    class GameOverRunnable implements Runnable {
        OutputStream mOutPutStream = null;
        String methodNameParam;
        String tokenParam;
        public GameOverRunnable(){}
        public GameOverRunnable(String methodNameParam,String tokenParam){
            this.methodNameParam = methodNameParam;
            this.tokenParam = tokenParam;
        }

        @Override
        public void run() {
            if (mClientSocket != null) {
                if (mClientSocket.isConnected()) {
                    try {
                        // Stored in the shared field, unlike the local used in
                        // WineGameOverRunnable.
                        mRedGameOverVo = new RedGameOverVo();
                        mRedGameOverVo.setMethod(methodNameParam);
                        mRedGameOverVo.setSeq(String.valueOf(mRandom.nextInt(5000)));
                        RedGameOverVo.DataVo data = new RedGameOverVo.DataVo();
                        data.setToken(tokenParam);
                        mRedGameOverVo.setData(data);
                        Gson gson = new Gson();
                        String requestJson = gson.toJson(mRedGameOverVo);
                        mOutPutStream = mClientSocket.getOutputStream();
                        writeFrame(mOutPutStream, requestJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {

                    }
                }else{
                    try {
                        establishSocketConnection(mClientSocket);
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally{
                        // Retries through gameOverRequest on a new thread.
                        gameOverRequest(methodNameParam,tokenParam);
                    }
                }
            }
        }
    }

    /**
     * Sends the message claiming a red envelope, with the serial passed in by the caller.
     */
    class PackagePunishRunnable implements Runnable {
        OutputStream mOutPutStream = null;
        String methodNameParam;
        String tokenParam;
        String punishParam;
        String serialParam;
        public PackagePunishRunnable(){}
        public PackagePunishRunnable(String methodNameParam,String tokenParam,String punishParam,String serialParam){
            this.methodNameParam = methodNameParam;
            this.tokenParam = tokenParam;
            this.punishParam = punishParam;
            this.serialParam = serialParam;
        }

        @Override
        public void run() {
            if (mClientSocket != null) {
                if (mClientSocket.isConnected()) {
                    try {
                        mRedPagPunishVo = new RedPagPunishVo();
                        mRedPagPunishVo.setMethod(methodNameParam);
                        mRedPagPunishVo.setSeq(String.valueOf(mRandom.nextInt(5000)));
                        RedPagPunishVo.DataVo data = new RedPagPunishVo.DataVo();
                        data.setToken(tokenParam);
                        // The punish value is fixed to red; punishParam is kept only so a retry
                        // can pass it on.
                        data.setPunish("red");
                        // serialParam is sent as given, without a null check.
                        data.setSerial(serialParam);
                        mRedPagPunishVo.setData(data);
                        Gson gson = new Gson();
                        String requestJson = gson.toJson(mRedPagPunishVo);
                        mOutPutStream = mClientSocket.getOutputStream();
                        writeFrame(mOutPutStream, requestJson);
                    } catch (IOException e) {
                        e.printStackTrace();
                    } finally {

                    }
                }else{
                    try {
                        establishSocketConnection(mClientSocket);
                        Thread.sleep(2000);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }finally{
                        // Retries with all four values kept from the first call.
                        packagePunishRequest(methodNameParam,tokenParam,punishParam,serialParam);
                    }
                }
            }
        }
    }

    /**
     * 通知游戏开始界面
     * @param vo
     */
    private void startGame(RedGameStartRespVo vo){
        // Called on the reader thread. An unchecked exception here, for example from a reply
        // without a debug part, ends the reading loop, and the finally there closes the socket and
        // reconnects.
        Intent intent = new Intent();
        intent.putExtra("flag","startGame");
        intent.putExtra("statusMsg",vo.getMsg());
        // The role is taken from the reply's debug part, not from its data part.
        intent.putExtra("role",vo.getDebug().getRole());
        intent.putExtra("statusCode",vo.getCode());
        intent.setAction("com.velsanix.ecup.redGame");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    public class LocalBinder extends Binder {
        public ClientSocketService getService() {
            // Returns this running instance, so a bound client in the same process calls the
            // request methods directly.
            return ClientSocketService.this;
        }
    }

    /**
     *建立socket连接
     *
     */
    private void establishSocketConnection(Socket mClientSocket) throws UnknownHostException, IOException{
        // Counts the attempt before connecting, so a throw still adds one. The new socket replaces
        // the shared field and is connected once the constructor returns.
        faultCount = faultCount + 1;
        this.mClientSocket = new Socket(ConfigUtil.ip,ConfigUtil.clientPort);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogTrace.i(TAG, "onStartCommand", "+++++++++++++++++");
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onCreate and connects again.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        LogTrace.i(TAG, "onBind", "+++++++++++++++++");
        // Binding returns the shared LocalBinder; binding does not start a new connection.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogTrace.i(TAG, "onUnbind", "+++++++++++++++++");
        // Keeps the default result, so a client that binds again later is not routed to onRebind.
        return super.onUnbind(intent);
    }

    @Override
    public void onDestroy() {
        // Removes a pending reconnect first, so no new connection starts after the service is
        // gone.
        myHandler.removeCallbacks(reconnect);
        if (mClientSocket != null) {
            // An already closed socket needs no action.
            if(mClientSocket.isClosed()){

            }else{
                try {
                    // Closing makes the reader's blocking read throw. Its finally then finds the
                    // socket closed and posts no reconnect.
                    mClientSocket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            LogTrace.i(TAG, "onDestroy", "+++++++++++++++++");
        }
        // Called after the socket work so the base class cleanup runs last.
        super.onDestroy();
    }
}
