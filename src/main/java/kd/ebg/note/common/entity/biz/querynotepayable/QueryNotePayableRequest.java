package kd.ebg.note.common.entity.biz.querynotepayable;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * The payable note query request that the web API plug-in hands to the note service.
 */
public class QueryNotePayableRequest extends BankRequest {
}
