// The host's part, for a try by hand: starts the note service, saves the input's accounts and bank logins, sets the
// request context, then calls a web API plug-in as the host would and prints what it answers.
package kd.ebg.note.mservice.example;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.context.RequestContext;
import kd.bos.entity.api.ApiResult;
import kd.ebg.egf.common.entity.service.EBServiceResponse;
import kd.ebg.egf.common.model.bank.BankAcnt;
import kd.ebg.egf.common.model.bank.login.BankLogin;
import kd.ebg.egf.common.repository.acnt.BankAcntRepository;
import kd.ebg.egf.common.repository.bank.login.BankLoginRepository;
import kd.ebg.note.common.utils.SpringContextUtil;
import kd.ebg.note.mservice.boot.NoteServiceStarter;

public class WebApiExample {

    /**
     * Expects args[0] to be the path of a JSON file holding bankAcnts, bankLogins, tenant,
     * loginIP, data, params and plugin; a missing array, object or plugin entry stops the run with
     * an exception.
     */
    public static void main(String[] args) throws Exception {
        JSONObject input = JSON.parseObject(new String(Files.readAllBytes(Paths.get(args[0])), StandardCharsets.UTF_8));

        // Must run before the saves, because SpringContextUtil.getBean reads the bean context that
        // start builds and has none before it.
        NoteServiceStarter.start();
        for (BankAcnt acnt : input.getJSONArray("bankAcnts").toJavaList(BankAcnt.class)) {
            SpringContextUtil.getBean(BankAcntRepository.class).save(acnt);
        }
        for (BankLogin login : input.getJSONArray("bankLogins").toJavaList(BankLogin.class)) {
            SpringContextUtil.getBean(BankLoginRepository.class).save(login);
        }
        // RequestContext is held per thread, so these values reach the plug-in only because
        // doCustomService runs on this same thread.
        RequestContext.get().setTenantId(input.getString("tenant"));
        RequestContext.get().setLoginIP(input.getString("loginIP"));

        // The plug-in receives data as Base64 of the UTF-8 JSON text of the input's data object,
        // the same encoding NoteWebApiTest uses.
        String data = Base64.getEncoder().encodeToString(
                input.getJSONObject("data").toJSONString().getBytes(StandardCharsets.UTF_8));
        Map<String, Object> params = input.getJSONObject("params");
        // These three entries replace any that the input's params carry, and the timestamp is
        // taken now so that the request is fresh.
        params.put("timestamp", System.currentTimeMillis());
        params.put("data", data);
        // The sign is the lowercase hex SHA-256 of the Base64 text itself, not of the decoded
        // JSON.
        params.put("sign", Hashing.sha256().hashString(data, StandardCharsets.UTF_8).toString());

        IBillWebApiPlugin plugin = (IBillWebApiPlugin) Class.forName(input.getString("plugin")).newInstance();
        ApiResult result = plugin.doCustomService(params);

        System.out.println("ApiResult:");
        System.out.println(JSON.toJSONString(result, SerializerFeature.PrettyFormat));
        // The answer's data is Base64 of a UTF-8 JSON text, which is decoded here and printed
        // indented.
        String responseData = ((EBServiceResponse) result.getData()).getData();
        System.out.println("响应数据:");
        System.out.println(JSON.toJSONString(JSON.parse(new String(Base64.getDecoder().decode(responseData),
                StandardCharsets.UTF_8)), SerializerFeature.PrettyFormat));
    }
}
