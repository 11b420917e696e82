/*
 * Answers a receivable-note query web API call by reading the business name from EBContext. For
 * queryNoteReceivable, it dispatches a typed request to the ebg note business service and rejects
 * any other name.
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
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableRequest;

public class QueryNoteReceivableService extends BaseService implements IBillWebApiPlugin {
    @Override
    EBResponse doBiz(String data, EBRequestEnhance ebRequestEnhance) {
        EBResponse result = null;
        // The business name comes from the shared EBContext rather than from data, so it must be
        // set before doBiz runs.
        String bizType = EBContext.getContext().getBizName();
        if ("queryNoteReceivable".equals(bizType)) {
            // getRequest turns the raw data into a QueryNoteReceivableRequest, which is passed as
            // the only argument.
            result = (EBResponse) DispatchServiceHelper.invokeBizService("ebg", "note", "queryNoteReceivable", "queryNoteReceivable",
                    new Object[]{getRequest(QueryNoteReceivableRequest.class, data, ebRequestEnhance)});
            return result;
        } else {
            // Any other name, null included, throws with the name in a localized message.
            throw new EBBaseException(String.format(ResManager.loadKDString("未知的业务类型，bizType=%s。",
                    "QueryNoteReceivableService_0",
                    "ebg-note-mservice", new Object[0]), bizType));
        }
    }

    @Override
    public ApiResult doCustomService(Map<String, Object> requestMap){
        // The whole request map goes to the inherited service method.
        return service(requestMap);
    }
}
