/*
 * Web API plugin for payable notes. doCustomService passes the parameters to the shared service
 * pipeline, which checks, limits and prepares the request before it calls doBiz.
 */
package kd.ebg.note.mservice.impl;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.api.ApiResult;
import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ebg.egf.common.context.EBContext;
import kd.ebg.egf.common.entity.base.EBRequestEnhance;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.egf.common.exception.EBBaseException;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;

public class NotePayableService extends BaseService implements IBillWebApiPlugin{

    /**
     * The business type comes from the EBContext built in pretreat; only notePayable is
     * dispatched, as a NotePayableRequest. Anything else throws EBBaseException, which service
     * turns into a BIZ_ERROR response.
     */
    EBResponse doBiz(String data, EBRequestEnhance ebRequestEnhance) {
        EBResponse ebResponse = null;
        String bizType = EBContext.getContext().getBizName();

        if ("notePayable".equals(bizType)){
            ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "note", "notePayable"
                    , "notePayable", new Object[]{getRequest(NotePayableRequest.class, data, ebRequestEnhance)});
        } else {
            throw new EBBaseException(String.format(ResManager.loadKDString(
               "未知的业务类型，bizType=%s。", "NotePayableService_0", "ebg-note-mservice", new Object[0]), bizType));
        }

        return  ebResponse;
    }

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
       return service(params);
    }
}
