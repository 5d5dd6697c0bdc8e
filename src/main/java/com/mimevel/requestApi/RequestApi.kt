/*
 * Declares the HTTP endpoints of the app's cloud service as a Retrofit interface, so Retrofit can
 * supply an implementation that builds each request from the annotations. Nearly every call is a
 * POST whose body is one of the *Info request objects, and the reply is decoded by the configured
 * converter into the matching entity type. The session value travels in a "token" header on every
 * call except the download. Calls return RxJava Observables, so no request is sent until something
 * subscribes, and each subscription sends it again. The relative paths depend on the base URL that
 * is kept in the companion object.
 */
package com.mimevel.requestApi

import com.mimevel.apiInfo.AddGatewayInfo
import com.mimevel.apiInfo.AddLockInfo
import com.mimevel.apiInfo.CheckCodeInfo
import com.mimevel.apiInfo.ChildLockInfo
import com.mimevel.apiInfo.ChildModeInfo
import com.mimevel.apiInfo.ClearDeviceDataInfo
import com.mimevel.apiInfo.CurtainAddInfo
import com.mimevel.apiInfo.CurtainCloseInfo
import com.mimevel.apiInfo.CurtainControlInfo
import com.mimevel.apiInfo.CurtainOpenInfo
import com.mimevel.apiInfo.CurtainStatusInfo
import com.mimevel.apiInfo.CurtainStopInfo
import com.mimevel.apiInfo.DeleteGatewayInfo
import com.mimevel.apiInfo.DeviceAddInfo
import com.mimevel.apiInfo.DeviceAddSwithInfo
import com.mimevel.apiInfo.DeviceDeleteInfo
import com.mimevel.apiInfo.DeviceDetailInfo
import com.mimevel.apiInfo.DeviceGetInfo
import com.mimevel.apiInfo.DeviceModifyInfo
import com.mimevel.apiInfo.DevicePlanInfo
import com.mimevel.apiInfo.FeedBackInfo
import com.mimevel.apiInfo.ForgotPwdInfo
import com.mimevel.apiInfo.GetActionInfo
import com.mimevel.apiInfo.GetCodeInfo
import com.mimevel.apiInfo.GetGatewayInfo
import com.mimevel.apiInfo.GroupCreateInfo
import com.mimevel.apiInfo.GroupDeleteInfo
import com.mimevel.apiInfo.GroupGetInfo
import com.mimevel.apiInfo.GroupModifyInfo
import com.mimevel.apiInfo.LoginInfo
import com.mimevel.apiInfo.MessageDeleteAllInfo
import com.mimevel.apiInfo.MessageDeleteInfo
import com.mimevel.apiInfo.MessageGetInfo
import com.mimevel.apiInfo.MessageReadAllInfo
import com.mimevel.apiInfo.MessageReadInfo
import com.mimevel.apiInfo.ModifyGatewayInfo
import com.mimevel.apiInfo.ModifyLockTagInfo
import com.mimevel.apiInfo.ModifyModeInfo
import com.mimevel.apiInfo.ModifyPhoneInfo
import com.mimevel.apiInfo.ModifyPlanInfo
import com.mimevel.apiInfo.ModifyPwdInfo
import com.mimevel.apiInfo.ModifySwitchTagInfo
import com.mimevel.apiInfo.ModifyTempInfo
import com.mimevel.apiInfo.OpenLockInfo
import com.mimevel.apiInfo.OperateHistoryInfo
import com.mimevel.apiInfo.OperateLogInfo
import com.mimevel.apiInfo.RefreshGatewayInfo
import com.mimevel.apiInfo.RegisterInfo
import com.mimevel.apiInfo.ResetGatewayInfo
import com.mimevel.apiInfo.SceneCreateInfo
import com.mimevel.apiInfo.SceneDeleteInfo
import com.mimevel.apiInfo.SceneExecuteInfo
import com.mimevel.apiInfo.SceneGetInfo
import com.mimevel.apiInfo.SceneModifyInfo
import com.mimevel.apiInfo.ShareAccountListInfo
import com.mimevel.apiInfo.ShareCancelInfo
import com.mimevel.apiInfo.ShareDeviceInfo
import com.mimevel.apiInfo.ShareDeviceListInfo
import com.mimevel.apiInfo.SwitchCloseInfo
import com.mimevel.apiInfo.SwitchOpenInfo
import com.mimevel.apiInfo.SwitchStatusInfo
import com.mimevel.apiInfo.Switch_Info
import com.mimevel.apiInfo.UpdateInfo
import com.mimevel.apiInfo.UpdateSwitchListInfo
import com.mimevel.apiInfo.UserInfo
import com.mimevel.apiInfo.WeiXinCheckInfo
import com.mimevel.apiInfo.WeixinBindInfo
import com.mimevel.apiInfo.WeixinLoginInfo
import com.mimevel.entity.AddGateway
import com.mimevel.entity.AddLock
import com.mimevel.entity.CheckCode
import com.mimevel.entity.ChildLock
import com.mimevel.entity.ChildMode
import com.mimevel.entity.ClearDeviceData
import com.mimevel.entity.CurtainClose
import com.mimevel.entity.CurtainControl
import com.mimevel.entity.CurtainOpen
import com.mimevel.entity.CurtainStatus
import com.mimevel.entity.CurtainStop
import com.mimevel.entity.DeleteGateway
import com.mimevel.entity.DeviceAdd
import com.mimevel.entity.DeviceDelete
import com.mimevel.entity.DeviceDetail
import com.mimevel.entity.DeviceGet
import com.mimevel.entity.DeviceModify
import com.mimevel.entity.DevicePlan
import com.mimevel.entity.FeedBack
import com.mimevel.entity.ForgotPwd
import com.mimevel.entity.GetAction
import com.mimevel.entity.GetCode
import com.mimevel.entity.GetGateway
import com.mimevel.entity.GroupCreate
import com.mimevel.entity.GroupDelete
import com.mimevel.entity.GroupGet
import com.mimevel.entity.GroupModify
import com.mimevel.entity.Login
import com.mimevel.entity.MessageDelete
import com.mimevel.entity.MessageDeleteAll
import com.mimevel.entity.MessageGet
import com.mimevel.entity.MessageRead
import com.mimevel.entity.MessageReadAll
import com.mimevel.entity.ModifyGateway
import com.mimevel.entity.ModifyLockTag
import com.mimevel.entity.ModifyMode
import com.mimevel.entity.ModifyPhone
import com.mimevel.entity.ModifyPlan
import com.mimevel.entity.ModifyPwd
import com.mimevel.entity.ModifySwitchTag
import com.mimevel.entity.ModifyTemp
import com.mimevel.entity.OpenLock
import com.mimevel.entity.OperateHistory
import com.mimevel.entity.OperateLog
import com.mimevel.entity.RefreshGateway
import com.mimevel.entity.Register
import com.mimevel.entity.ResetGateway
import com.mimevel.entity.SceneCreate
import com.mimevel.entity.SceneDelete
import com.mimevel.entity.SceneExecute
import com.mimevel.entity.SceneGet
import com.mimevel.entity.SceneModify
import com.mimevel.entity.ShareAccountList
import com.mimevel.entity.ShareCancel
import com.mimevel.entity.ShareDevice
import com.mimevel.entity.ShareDeviceList
import com.mimevel.entity.SwitchResult
import com.mimevel.entity.SwitchStatus
import com.mimevel.entity.Switch_
import com.mimevel.entity.Update
import com.mimevel.entity.UpdateSwitchList
import com.mimevel.entity.UploadIcon
import com.mimevel.entity.User
import com.mimevel.entity.WeiXinCheck
import com.mimevel.entity.WeixinBind
import com.mimevel.entity.WeixinLogin

import io.reactivex.Observable

import okhttp3.MultipartBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.Part
import retrofit2.http.Streaming
import retrofit2.http.Url

/**
 * Methods here return Observable rather than Call, which works only when the Retrofit instance has
 * an RxJava call adapter factory registered; without one, invoking any Observable method fails
 * with an IllegalArgumentException about the return type.
 */
interface RequestApi {

    /**
     * Like every path here without a leading slash, this one is appended to the base URL's path,
     * so a base ending in /app/ gives /app/login_after/device/get, while a leading slash would
     * drop the /app/ segment.
     */
    @POST("login_after/device/get")
    fun getDevices(
        @Header("token") token: String,
        @Body deviceGetInfo: DeviceGetInfo
    ): Observable<DeviceGet>

    /**
     * Registration is one of only two calls that also send a "lang" header; the token header is
     * still declared on this login_before path, so callers must supply a value for it.
     */
    @POST("login_before/register")
    fun register(
        @Header("token") token: String,
        @Header("lang") lang: String,
        @Body registerInfo: RegisterInfo
    ): Observable<Register>

    /**
     * Password recovery posts ForgotPwdInfo under login_before, alongside register and login.
     */
    @POST("login_before/forget")
    fun forgotPwd(
        @Header("token") token: String,
        @Body forgotPwdInfo: ForgotPwdInfo
    ): Observable<ForgotPwd>

    /**
     * checkCode_after posts the same CheckCodeInfo body to the login_after path, so the two
     * methods differ only in the path prefix and share the CheckCode reply.
     */
    @POST("login_before/verification_code")
    fun checkCode(
        @Header("token") token: String,
        @Body checkCodeInfo: CheckCodeInfo
    ): Observable<CheckCode>

    @POST("login_after/verification_code")
    fun checkCode_after(
            @Header("token") token: String,
            @Body checkCodeInfo: CheckCodeInfo
    ): Observable<CheckCode>

    /**
     * Pairs with getCode_after in the same way that checkCode pairs with checkCode_after: same
     * body, same GetCode reply, different prefix.
     */
    @POST("login_before/send_code")
    fun getCode(
        @Header("token") token: String,
        @Body getCodeInfo: GetCodeInfo
    ): Observable<GetCode>

    @POST("login_after/send_code")
    fun getCode_after(
            @Header("token") token: String,
            @Body getCodeInfo: GetCodeInfo
    ): Observable<GetCode>

    /**
     * The group paths carry no login_before or login_after prefix, so they resolve directly under
     * the base path, as in group/get.
     */
    @POST("group/get")
    fun getGroups(
        @Header("token") token: String,
        @Body groupGetInfo: GroupGetInfo
    ): Observable<GroupGet>

    /**
     * Like register, login sends both "token" and "lang" headers, and the Login reply arrives only
     * after the Observable is subscribed.
     */
    @POST("login_before/login")
    fun login(
        @Header("token") token: String,
        @Header("lang") lang: String,
        @Body loginInfo: LoginInfo
    ): Observable<Login>

    /**
     * Group create, modify and delete each take their own request type and reply type, so a change
     * to one endpoint touches only its pair of classes.
     */
    @POST("group/add")
    fun createGroup(
        @Header("token") token: String,
        @Body groupCreateInfo: GroupCreateInfo
    ): Observable<GroupCreate>

    @POST("group/modify")
    fun modifyGroup(
        @Header("token") token: String,
        @Body groupModifyInfo: GroupModifyInfo
    ): Observable<GroupModify>

    @POST("group/delete")
    fun deleteGroup(
        @Header("token") token: String,
        @Body groupDeleteInfo: GroupDeleteInfo
    ): Observable<GroupDelete>

    /**
     * Sends a ModifyLockTagInfo to the login_after lock path; the switch-channel counterpart is
     * modifySwitchTag.
     */
    @POST("login_after/lock/modify")
    fun modifyLockTag(
        @Header("token") token: String,
        @Body modifyLockTagInfo: ModifyLockTagInfo
    ): Observable<ModifyLockTag>

    /**
     * The switch-channel path nests three levels, light/switch/channel, under login_after. A typo
     * in any segment shows up only as an HTTP error at runtime, because Retrofit does not check
     * paths against the server.
     */
    @POST("login_after/light/switch/channel/modify")
    fun modifySwitchTag(
        @Header("token") token: String,
        @Body modifySwitchTagInfo: ModifySwitchTagInfo
    ): Observable<ModifySwitchTag>

    /**
     * Despite the method name, the path reads thermostat data under device/, and the reply is
     * decoded as DeviceDetail.
     */
    @POST("device/thermostat/get")
    fun deviceDetail(
        @Header("token") token: String,
        @Body deviceDetailInfo: DeviceDetailInfo
    ): Observable<DeviceDetail>

    /**
     * Device commands under device/ take the token header and a body like the rest, and the
     * OpenLock reply arrives through the Observable.
     */
    @POST("device/lock/open")
    fun openLock(
        @Header("token") token: String,
        @Body openLockInfo: OpenLockInfo
    ): Observable<OpenLock>

    /**
     * Posts ModifyTempInfo to the thermostat target_temp path.
     */
    @POST("device/thermostat/target_temp")
    fun modifyTemp(
        @Header("token") token: String,
        @Body modifyTempInfo: ModifyTempInfo
    ): Observable<ModifyTemp>

    /**
     * openSwitch and closeSwitch share the SwitchResult reply type, so one reply handler can serve
     * both directions.
     */
    @POST("device/switch/open")
    fun openSwitch(
        @Header("token") token: String,
        @Body switchOpenInfo: SwitchOpenInfo
    ): Observable<SwitchResult>

    @POST("device/switch/close")
    fun closeSwitch(
        @Header("token") token: String,
        @Body switchCloseInfo: SwitchCloseInfo
    ): Observable<SwitchResult>

    /**
     * devicePlan reads the thermostat schema, while modifyPlan and modifyMode post to the sibling
     * modify and switch paths under device/thermostat/schema.
     */
    @POST("device/thermostat/schema/get")
    fun devicePlan(
        @Header("token") token: String,
        @Body devicePlanInfo: DevicePlanInfo
    ): Observable<DevicePlan>

    @POST("device/thermostat/schema/modify")
    fun modifyPlan(
        @Header("token") token: String,
        @Body modifyPlanInfo: ModifyPlanInfo
    ): Observable<ModifyPlan>

    @POST("device/thermostat/schema/switch")
    fun modifyMode(
        @Header("token") token: String,
        @Body modifyModeInfo: ModifyModeInfo
    ): Observable<ModifyMode>

    /**
     * childLock and setChildMode post to separate thermostat paths, childlock and childprotect,
     * each with its own body type.
     */
    @POST("device/thermostat/childlock")
    fun childLock(
        @Header("token") token: String,
        @Body childLockInfo: ChildLockInfo
    ): Observable<ChildLock>

    @POST("device/thermostat/childprotect")
    fun setChildMode(
        @Header("token") token: String,
        @Body childModeInfo: ChildModeInfo
    ): Observable<ChildMode>

    /**
     * The parameter switch_info and the types Switch_Info and Switch_ are used as declared; the
     * request goes to device/thermostat/switch.
     */
    @POST("device/thermostat/switch")
    fun deviceSwitch(
        @Header("token") token: String,
        @Body switch_info: Switch_Info
    ): Observable<Switch_>

    /**
     * Posts to the thermostat setdefault path; the method name clearDevice and the reply type
     * ClearDeviceData use different wording from the path.
     */
    @POST("device/thermostat/setdefault")
    fun clearDevice(
        @Header("token") token: String,
        @Body clearDeviceDataInfo: ClearDeviceDataInfo
    ): Observable<ClearDeviceData>

    /**
     * The method name curatinStatus is spelled as declared, and callers must use that spelling; it
     * posts to device/curtain/status.
     */
    @POST("device/curtain/status")
    fun curatinStatus(
        @Header("token") token: String,
        @Body curtainStatusInfo: CurtainStatusInfo
    ): Observable<CurtainStatus>

    /**
     * Curtain open, close and stop each have their own body and reply types, while controlCurtain
     * posts to a separate control path.
     */
    @POST("device/curtain/open")
    fun openCurtain(
        @Header("token") token: String,
        @Body curtainOpenInfo: CurtainOpenInfo
    ): Observable<CurtainOpen>

    @POST("device/curtain/close")
    fun closeCurtain(
        @Header("token") token: String,
        @Body curtainCloseInfo: CurtainCloseInfo
    ): Observable<CurtainClose>

    @POST("device/curtain/stop")
    fun stopCurtain(
        @Header("token") token: String,
        @Body curtainStopInfo: CurtainStopInfo
    ): Observable<CurtainStop>

    @POST("device/curtain/control")
    fun controlCurtain(
        @Header("token") token: String,
        @Body curtainControlInfo: CurtainControlInfo
    ): Observable<CurtainControl>

    /**
     * Reads switch status with SwitchStatusInfo; updateSwitchList posts to the sibling update
     * path.
     */
    @POST("device/switch/status")
    fun switchStatus(
        @Header("token") token: String,
        @Body switchStatusInfo: SwitchStatusInfo
    ): Observable<SwitchStatus>

    @POST("device/switch/update")
    fun updateSwitchList(
        @Header("token") token: String,
        @Body updateSwitchListInfo: UpdateSwitchListInfo
    ): Observable<UpdateSwitchList>

    /**
     * Locks are added through login_after/lock/add, a different path from the device add used by
     * addCurtain and addDevice.
     */
    @POST("login_after/lock/add")
    fun addLock(
        @Header("token") token: String,
        @Body addLockInfo: AddLockInfo
    ): Observable<AddLock>

    /**
     * addCurtain and addDevice post to the same path with different body types, so the only
     * difference the server sees comes from the body contents. Both methods decode the reply as
     * DeviceAdd.
     */
    @POST("login_after/device/add")
    fun addCurtain(
        @Header("token") token: String,
        @Body curtainAddInfo: CurtainAddInfo
    ): Observable<DeviceAdd>

    @POST("login_after/device/add")
    fun addDevice(
        @Header("token") token: String,
        @Body deviceAddInfo: DeviceAddInfo
    ): Observable<DeviceAdd>

    /**
     * Switch devices use the light/switch/add path instead, yet the reply is still decoded as
     * DeviceAdd.
     */
    @POST("login_after/light/switch/add")
    fun addSwitchDevice(
        @Header("token") token: String,
        @Body deviceAddSwithInfo: DeviceAddSwithInfo
    ): Observable<DeviceAdd>

    /**
     * Device modify and delete use login_after/device paths that match the add call above.
     */
    @POST("login_after/device/modify")
    fun modifyDevice(
        @Header("token") token: String,
        @Body deviceModifyInfo: DeviceModifyInfo
    ): Observable<DeviceModify>

    @POST("login_after/device/delete")
    fun deleteDevice(
        @Header("token") token: String,
        @Body deviceDeleteInfo: DeviceDeleteInfo
    ): Observable<DeviceDelete>

    /**
     * The body parameter userInfo is the UserInfo request, while the decoded reply type is User.
     */
    @POST("login_after/userinfo")
    fun userInfo(
        @Header("token") token: String,
        @Body userInfo: UserInfo
    ): Observable<User>

    /**
     * modifyPwd and modifyPhone post to reset_pwd and reset_phone under login_after, so the method
     * names say modify while the paths say reset.
     */
    @POST("login_after/reset_pwd")
    fun modifyPwd(
        @Header("token") token: String,
        @Body modifyPwdInfo: ModifyPwdInfo
    ): Observable<ModifyPwd>

    @POST("login_after/reset_phone")
    fun modifyPhone(
        @Header("token") token: String,
        @Body modifyPhoneInfo: ModifyPhoneInfo
    ): Observable<ModifyPhone>

    /**
     * Posts FeedBackInfo to login_after/feedback; the extra indentation of the parameters has no
     * effect.
     */
    @POST("login_after/feedback")
    fun feedBack(
            @Header("token") token: String,
            @Body feedBackInfo: FeedBackInfo
    ): Observable<FeedBack>

    @Multipart
    @POST("login_after/reset_head_img")
    fun upLoad(
        @Part filename: MultipartBody.Part,
        @Header("user_id") userId: String,
        @Header("token") token: String
    ): Observable<UploadIcon>

    /**
     * Gateway calls all live under login_after/light/gate, with one method per action and separate
     * request and reply types for each.
     */
    @POST("login_after/light/gate/get")
    fun getGateway(
        @Header("token") token: String,
        @Body getGatewayInfo: GetGatewayInfo
    ): Observable<GetGateway>

    @POST("login_after/light/gate/modify")
    fun modifyGateway(
        @Header("token") token: String,
        @Body modifyGatewayInfo: ModifyGatewayInfo
    ): Observable<ModifyGateway>

    @POST("login_after/light/gate/add")
    fun addGateway(
        @Header("token") token: String,
        @Body addGatewayInfo: AddGatewayInfo
    ): Observable<AddGateway>

    @POST("login_after/light/gate/delete")
    fun deleteGateway(
        @Header("token") token: String,
        @Body deleteGatewayInfo: DeleteGatewayInfo
    ): Observable<DeleteGateway>

    /**
     * Reset and refresh are distinct gateway paths with distinct body types, so each action needs
     * its own info object.
     */
    @POST("login_after/light/gate/reset")
    fun resetGateway(
        @Header("token") token: String,
        @Body resetGatewayInfo: ResetGatewayInfo
    ): Observable<ResetGateway>

    @POST("login_after/light/gate/refresh")
    fun refreshGateway(
        @Header("token") token: String,
        @Body refreshGatewayInfo: RefreshGatewayInfo
    ): Observable<RefreshGateway>

    /**
     * The three Weixin calls sit under login_before and still carry the token header; bindWeixin,
     * loginWeixin and checkWeixin each take their own info type.
     */
    @POST("login_before/bind_weixin")
    fun bindWeixin(
        @Header("token") token: String,
        @Body weixinBindInfo: WeixinBindInfo
    ): Observable<WeixinBind>

    @POST("login_before/login_weixin")
    fun loginWeixin(
        @Header("token") token: String,
        @Body weixinLoginInfo: WeixinLoginInfo
    ): Observable<WeixinLogin>

    @POST("login_before/is_weixin")
    fun checkWeixin(
        @Header("token") token: String,
        @Body weiXinCheckInfo: WeiXinCheckInfo
    ): Observable<WeiXinCheck>

    //直接传递一个URL请求下载
    @GET
    @Streaming
    fun download(@Url fileUrl: String): Call<ResponseBody>

    /**
     * Runs a scene through the scene/use path, so the method name says execute while the path says
     * use.
     */
    @POST("scene/use")
    fun executeScene(
        @Header("token") token: String,
        @Body sceneExecuteInfo: SceneExecuteInfo
    ): Observable<SceneExecute>

    /**
     * Scene get, create, delete, modify and getAction all resolve directly under scene/ without a
     * login prefix.
     */
    @POST("scene/get")
    fun getScene(
        @Header("token") token: String,
        @Body sceneGetInfo: SceneGetInfo
    ): Observable<SceneGet>

    @POST("scene/add")
    fun createScene(
        @Header("token") token: String,
        @Body sceneCreateInfo: SceneCreateInfo
    ): Observable<SceneCreate>

    @POST("scene/delete")
    fun deleteScene(
        @Header("token") token: String,
        @Body sceneDeleteInfo: SceneDeleteInfo
    ): Observable<SceneDelete>

    @POST("scene/modify")
    fun modifyScene(
        @Header("token") token: String,
        @Body sceneModifyInfo: SceneModifyInfo
    ): Observable<SceneModify>

    @POST("scene/get_action")
    fun getAction(
        @Header("token") token: String,
        @Body getActionInfo: GetActionInfo
    ): Observable<GetAction>

    /**
     * Sharing calls sit under login_after/share; shareDevice posts to the plural share_devices
     * path.
     */
    @POST("login_after/share/share_devices")
    fun shareDevice(
        @Header("token") token: String,
        @Body shareDeviceInfo: ShareDeviceInfo
    ): Observable<ShareDevice>

    @POST("login_after/share/get_share_account")
    fun getShareAccounts(
        @Header("token") token: String,
        @Body shareAccountListInfo: ShareAccountListInfo
    ): Observable<ShareAccountList>

    /**
     * getShareDevices posts to share/get_devices, while cancelShare uses the deeper
     * share/devices/delete path.
     */
    @POST("login_after/share/get_devices")
    fun getShareDevices(
        @Header("token") token: String,
        @Body shareDeviceListInfo: ShareDeviceListInfo
    ): Observable<ShareDeviceList>

    @POST("login_after/share/devices/delete")
    fun cancelShare(
            @Header("token") token: String,
            @Body shareCancelInfo: ShareCancelInfo
    ): Observable<ShareCancel>

    /**
     * Message calls under login_after/message cover get, read one, read all, delete one and delete
     * all, each with its own request and reply types.
     */
    @POST("login_after/message/get")
    fun getMessage(
        @Header("token") token: String,
        @Body messageGetInfo: MessageGetInfo
    ): Observable<MessageGet>

    @POST("login_after/message/read")
    fun readMessage(
        @Header("token") token: String,
        @Body messageReadInfo: MessageReadInfo
    ): Observable<MessageRead>

    /**
     * The read-all and delete-all paths are all_read and delete_all, so the word order differs
     * between them.
     */
    @POST("login_after/message/all_read")
    fun readAllMessage(
        @Header("token") token: String,
        @Body messageReadAllInfo: MessageReadAllInfo
    ): Observable<MessageReadAll>

    @POST("login_after/message/delete")
    fun deleteMessage(
        @Header("token") token: String,
        @Body messageDeleteInfo: MessageDeleteInfo
    ): Observable<MessageDelete>

    @POST("login_after/message/delete_all")
    fun deleteAllMessage(
        @Header("token") token: String,
        @Body messageDeleteAllInfo: MessageDeleteAllInfo
    ): Observable<MessageDeleteAll>

    /**
     * The update check posts UpdateInfo to login_after/is_new_version and decodes the answer as
     * Update.
     */
    @POST("login_after/is_new_version")
    fun update(
        @Header("token") token: String,
        @Body updateInfo: UpdateInfo
    ): Observable<Update>

    /**
     * The method name operateHistory is broader than its path, which names only heater under
     * history/.
     */
    @POST("history/heater")
    fun operateHistory(
        @Header("token") token: String,
        @Body operateHistoryInfo: OperateHistoryInfo
    ): Observable<OperateHistory>

    /**
     * operateLog posts to the bare log path directly under the base URL.
     */
    @POST("log")
    fun operateLog(
        @Header("token") token: String,
        @Body operateLogInfo: OperateLogInfo
    ): Observable<OperateLog>

    /**
     * The companion makes baseUrl reachable as RequestApi.baseUrl without an instance, since an
     * interface can hold a companion object but not instance state.
     */
    companion object {
        // The private setter leaves baseUrl readable everywhere but assignable only inside this
        // companion. The trailing slash matters: Retrofit.Builder.baseUrl rejects a URL whose path
        // does not end in "/", and relative paths are appended after it.
        var baseUrl = "https://device-cloud.example:3110/app/"
            private set
    }
}
