package kd.ebg.note.common.entity.biz.notereceivable;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * The note receivable request that the web API plug-in hands to the note service.
 */
public class NoteReceivableRequest extends BankRequest {
}
