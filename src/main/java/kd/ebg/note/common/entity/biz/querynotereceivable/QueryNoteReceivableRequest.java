package kd.ebg.note.common.entity.biz.querynotereceivable;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * The receivable note query request that the web API plug-in hands to the note service.
 */
public class QueryNoteReceivableRequest extends BankRequest {
}
