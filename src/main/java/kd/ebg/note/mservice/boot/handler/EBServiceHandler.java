/*
 * Binds a method name to the EBServiceMethod that serves it and to its request and response
 * classes, all fixed at construction. TestServiceMethod.register in NoteHandlerTest names the same
 * three classes for each method name in JSON.
 */
package kd.ebg.note.mservice.boot.handler;

import kd.ebg.egf.common.entity.base.EBRequest;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.framework.biz.EBServiceMethod;

/**
 * A business method registered under its name, with the request and response classes it takes.
 */
public class EBServiceHandler<REQ extends EBRequest, RSP extends EBResponse> {

    private final String method;

    private final EBServiceMethod<REQ, RSP> serviceMethod;

    private final Class<REQ> requestClass;

    private final Class<RSP> responseClass;

    public EBServiceHandler(String method, EBServiceMethod<REQ, RSP> serviceMethod, Class<REQ> requestClass, Class<RSP> responseClass) {
        this.method = method;
        this.serviceMethod = serviceMethod;
        this.requestClass = requestClass;
        this.responseClass = responseClass;
    }
}
