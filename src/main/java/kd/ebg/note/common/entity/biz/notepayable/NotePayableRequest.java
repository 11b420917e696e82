package kd.ebg.note.common.entity.biz.notepayable;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * The note payable request that the web API plug-in hands to the note service.
 */
public class NotePayableRequest extends BankRequest {
}
