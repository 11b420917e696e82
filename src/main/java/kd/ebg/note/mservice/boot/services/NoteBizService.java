/*
 * Six entry methods, one per note business, each pass their typed request to
 * EBServiceHandlerContainer.getHandlerEnhance and return the response that handle gives back. The
 * method names are the same strings as NoteServiceStarter's BIZ_TYPES, and this one bean is
 * registered under each of them. The request classes add no fields to BankRequest and differ only
 * in type.
 */
package kd.ebg.note.mservice.boot.services;

import kd.ebg.egf.common.annotation.Service;
import kd.ebg.egf.common.entity.base.EBResponse;
import kd.ebg.note.common.entity.biz.notedetail.NoteDetailRequest;
import kd.ebg.note.common.entity.biz.notepayable.NotePayableRequest;
import kd.ebg.note.common.entity.biz.notereceivable.NoteReceivableRequest;
import kd.ebg.note.common.entity.biz.noteupdate.NoteStatusUpdateRequest;
import kd.ebg.note.common.entity.biz.querynotepayable.QueryNotePayableRequest;
import kd.ebg.note.common.entity.biz.querynotereceivable.QueryNoteReceivableRequest;
import kd.ebg.note.mservice.boot.handler.EBServiceHandlerContainer;

/**
 * The note service that the web API plug-ins dispatch to: each business hands its request to the
 * handler registered for the request's header.
 */
@Service
public class NoteBizService {

    /**
     * The handler is chosen from the request's contents, so the method that was called does not
     * constrain which handler runs.
     */
    public EBResponse queryNoteDetail(NoteDetailRequest request) {
        return EBServiceHandlerContainer.getHandlerEnhance(request).handle(request);
    }

    public EBResponse notePayable(NotePayableRequest request) {
        return EBServiceHandlerContainer.getHandlerEnhance(request).handle(request);
    }

    public EBResponse noteReceivable(NoteReceivableRequest request) {
        return EBServiceHandlerContainer.getHandlerEnhance(request).handle(request);
    }

    public EBResponse noteStatusUpdate(NoteStatusUpdateRequest request) {
        return EBServiceHandlerContainer.getHandlerEnhance(request).handle(request);
    }

    public EBResponse queryNotePayable(QueryNotePayableRequest request) {
        return EBServiceHandlerContainer.getHandlerEnhance(request).handle(request);
    }

    public EBResponse queryNoteReceivable(QueryNoteReceivableRequest request) {
        return EBServiceHandlerContainer.getHandlerEnhance(request).handle(request);
    }
}
