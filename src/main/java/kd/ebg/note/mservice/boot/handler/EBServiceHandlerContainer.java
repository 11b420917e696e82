/*
 * Keeps a process-wide registry that maps a business key to a handler pair built from three class
 * names: a service method class, a request class and a response class. init reads the built-in
 * classpath JSON first, then asks every discovered EBServiceMethod subtype for its own JSON
 * through register(). Both sources feed loadHandler, which fills handlers, enhanceHandlers and
 * handlerInfo under the same key. A key that is already present is skipped, so an entry from the
 * built-in file wins over a customised one with the same key. Callers then look a handler up by
 * its key, or by the operation name in a request header.
 */
package kd.ebg.note.mservice.boot.handler;

import com.alibaba.fastjson.JSONObject;
import com.google.common.base.Preconditions;
import com.google.common.io.Resources;

import java.lang.reflect.Method;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.exception.EBExceiptionUtil;
import kd.ebg.egf.common.framework.bank.info.BankRequest;
import kd.ebg.egf.common.framework.bank.info.EBBankResponse;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.note.common.core.event.EventManager;
import kd.ebg.note.common.utils.ClassUtil;
import kd.ebg.note.common.utils.ReflectUtil;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EBServiceHandlerContainer {

    private static Logger logger = LoggerFactory.getLogger(EBServiceHandlerContainer.class);

    private static final String packageScan = "kd.ebg.note.banks";

    /**
     * Maps each key to its plain handler; getHandler returns null for a key that was never loaded.
     */
    private static ConcurrentMap<String, EBServiceHandler<? extends EBRequest, ? extends EBResponse>> handlers = new ConcurrentHashMap<>();

    /**
     * Uses the same keys as handlers, each holding a separate EBServiceHandlerEnhance built from a
     * second instance of the method class.
     */
    private static ConcurrentMap<String, EBServiceHandlerEnhance> enhanceHandlers = new ConcurrentHashMap<>();

    /**
     * Keeps the raw JSON entry for each loaded key, so a handler can be rebuilt later from its
     * class names; a plain HashMap, written only inside the synchronized load path.
     */
    private static Map<String, JSONObject> handlerInfo = new HashMap<>();

    final static String innerConfigFileName = "handlerNote.json";

    /**
     * Order matters: the inner file is loaded before customised entries, so an inner key blocks a
     * customised key of the same name. A second call reloads nothing, since both loaders skip keys
     * that already exist.
     */
    public static synchronized void init() {
        initInner();
        initCustomize();//init customize
    }
    static Map<String, JSONObject> getHandlerInfo(){
        return handlerInfo;
    }
    private static synchronized void initInner() {
        // Guava's getResource throws IllegalArgumentException when the file is not on the
        // classpath, and this call sits outside the try, so that exception leaves init instead of
        // being logged.
        URL url = Resources.getResource(innerConfigFileName);
        try {
            // A read or parse error from here on is logged and swallowed, and init still goes on
            // to the customised entries.
            String content = Resources.toString(url, StandardCharsets.UTF_8);
            loadFromConfig(content);
        } catch (Exception e) {
            logger.warn("内部handler 配置文件：{} 加载失败", innerConfigFileName);
            logger.error("具体原因为", e);
        }
    }

    private static synchronized void initCustomize() {
        try {
            // Each subtype needs a public no-arg constructor and a public register() that returns
            // JSON in the same shape as the inner file; a failure in one class is logged and the
            // others still load.
            Set<Class<?>> implSet = ReflectUtil.getSubTypesOf(EBServiceMethod.class);
            for (Class c : implSet) {
                try {
                    Method method = c.getMethod("register");
                    String content = (String)method.invoke(c.newInstance());
                    loadFromCustomize(content);
                } catch (Exception e) {
                    logger.error("插件{}加载出错", c.getName(), e);
                }
            }
        } catch (Exception e) {
            logger.error("扫描插件包出错", e);
        }
    }

    private static void registerOnRemove() {
        EventManager.getInstance().onAlways("handler_remove", params -> {
            JSONObject jsonObject = JSONObject.parseObject(params);
            String removeKey = jsonObject.getString("key");
            if (StrUtil.isNotBlank(removeKey) && handlers.containsKey(removeKey)) {
                handlers.remove(removeKey);
                logger.info("卸载 handler : {}", removeKey);
            }
        });
    }

    private static void registerOnAdd() {
        EventManager.getInstance().onAlways("handler_add", params -> {
            JSONObject jsonObject = JSONObject.parseObject(params);
            String addKey = jsonObject.getString("key");
            if (handlerInfo.containsKey(addKey)) {
                if (!handlers.containsKey(addKey)) {
                    JSONObject info = handlerInfo.get(addKey);
                    loadHandler(addKey, info);
                    logger.info("装载 handler ：{}", addKey);
                }
            }
        });
    }

    /**
     * Expects an object shaped like {"key": {"methodClass": ..., "requestClass": ...,
     * "responseClass": ...}}. Each key loads on its own, and catching Throwable also covers
     * class-loading errors, so one bad entry does not stop the rest.
     */
    private static void loadFromConfig(String content) {
        JSONObject jsonObject = JSONObject.parseObject(content);
        logger.info("发现业务框架标识，共计{}个",jsonObject.keySet().size());
        for (String key : jsonObject.keySet()) {
            // An already loaded key is kept and only logged; for example, a key found both in the
            // inner file and in a register() result keeps the inner definition.
            if (!handlers.containsKey(key)) {
                try {
                    JSONObject handler = jsonObject.getJSONObject(key);
                    loadHandler(key, handler);
                } catch (Throwable e) {
                    logger.error("业务框架标识: {}的配置加载失败",key);
                    logger.error("错误原因为", e);
                }
            } else {
                logger.info("业务框架标识: {}已经加载", key);
            }
        }
    }

    /**
     * Runs the same loop as loadFromConfig on a string returned by register(); only the log text
     * differs.
     */
    private static void loadFromCustomize(String content) {
        JSONObject jsonObject = JSONObject.parseObject(content);
        logger.info("发现定制化业务标识，共计{}个",jsonObject.keySet().size());
        for (String key : jsonObject.keySet()) {
            if (!handlers.containsKey(key)) {
                try {
                    JSONObject handler = jsonObject.getJSONObject(key);
                    loadHandler(key, handler);
                } catch (Throwable e) {
                    logger.error("定制化业务标识: {}的配置加载失败",key);
                    logger.error("错误原因为", e);
                }
            } else {
                logger.info("定制化业务标识: {}已经加载", key);
            }
        }
    }

    /**
     * A missing or unloadable class name throws before any map is touched, so a failed key leaves
     * no partial entry in any of the three maps.
     */
    private static void loadHandler(String key, JSONObject handler) {
        String methodClassName = handler.getString("methodClass");
        String requestClassName = handler.getString("requestClass");
        String responseClassName = handler.getString("responseClass");
        Class<EBServiceMethod> methodClass = ClassUtil.loadClass(methodClassName);
        Class<? extends BankRequest> requestClass = ClassUtil.loadClass(requestClassName);
        Class<? extends EBBankResponse> responseClass = ClassUtil.loadClass(responseClassName);
        EBServiceHandler serviceHandler = new EBServiceHandler(key, ReflectUtil.newInstance(methodClass), requestClass, responseClass);
        // Creates a fresh method instance for the enhanced handler instead of sharing the one
        // above.
        EBServiceHandlerEnhance enhance = new EBServiceHandlerEnhance(key, ReflectUtil.newInstance(methodClass), requestClass, responseClass);
        handlers.put(key, serviceHandler);
        enhanceHandlers.put(key, enhance);
        logger.info("业务框架标识 {} 加载完毕 , EBServiceMethod:{} , requestClass:{} , responseClass:{}", key, methodClassName, requestClassName, responseClassName);
        // Stored last, so handlerInfo lists only keys whose handlers were built.
        handlerInfo.put(key, handler);
    }

    public static EBServiceHandler<? extends EBRequest, ? extends EBResponse> getHandler(String method) {
        return handlers.get(method);
    }

    /**
     * Unlike getHandler, an unknown key is rejected with a pre-check exception that carries the
     * localised "unsupported method" text.
     */
    public static EBServiceHandlerEnhance getHandlerEnhance(String method) {
        if (!enhanceHandlers.containsKey(method)) {
            throw EBExceiptionUtil.preCheckException(String.format(ResManager.loadKDString("不支持的方法:%s。","EBServiceHandlerContainer_4","ebg-note-mservice",new Object[0]), method));
        }
        return enhanceHandlers.get(method);
    }

    /**
     * Takes the key from the request header: operationName first, and bizType when that is blank,
     * so a blank operationName with bizType "X" looks up "X". A null request or header fails the
     * Preconditions checks with IllegalArgumentException, and a blank value in both fields raises
     * a pre-check exception.
     */
    public static EBServiceHandlerEnhance getHandlerEnhance(EBRequest request) {
        Preconditions.checkArgument(Objects.nonNull(request), ResManager.loadKDString("请求对象为空。","EBServiceHandlerContainer_1","ebg-note-mservice",new Object[0]));
        if (request != null) {
            Preconditions.checkArgument(Objects.nonNull(request.getHeader()), ResManager.loadKDString("请求头对象为空。","EBServiceHandlerContainer_2","ebg-note-mservice",new Object[0]));
            if (request.getHeader() != null) {
                String operationName = request.getHeader().getOperationName();
                if(StrUtil.isBlank(operationName)) {
                    operationName = request.getHeader().getBizType();
                }
                if (StrUtil.isBlank(operationName)) {
                    throw EBExceiptionUtil.preCheckException(ResManager.loadKDString("调用的方位名为空。","EBServiceHandlerContainer_3","ebg-note-mservice",new Object[0]));
                }
                return getHandlerEnhance(operationName);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }
}
