/*
 * Web API plugin for receivable notes. doCustomService delegates to the shared service pipeline,
 * and doBiz is the business step it calls after tenant, limit, timestamp and signature checks
 * pass.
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
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableRequest;

public class NoteReceivableService extends BaseService implements IBillWebApiPlugin {

     /**
      * Reads the business type that pretreat stored in the EBContext; noteReceivable data is
      * parsed into a NoteReceivableRequest and dispatched. Other types throw EBBaseException,
      * which service reports as BIZ_ERROR.
      */
     EBResponse doBiz(String data, EBRequestEnhance ebRequestEnhance) {
        EBResponse ebResponse = null;
        String bizType = EBContext.getContext().getBizName();
         if ("noteReceivable".equals(bizType)) {
             ebResponse = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "note", "noteReceivable"
                     , "noteReceivable", new Object[]{getRequest(NoteReceivableRequest.class, data, ebRequestEnhance)});
        } else {
             throw new EBBaseException(String.format(ResManager.loadKDString(
                     "未知的业务类型，bizType=%s。", "NoteReceivableService_0", "ebg-note-mservice", new Object[0]), bizType));
        }

        return ebResponse;
    }

    @Override
    public ApiResult doCustomService(Map<String, Object> params) {
        return service(params);
    }
}
