package kd.ebg.note.common.entity.biz.notedetail;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * The note detail query request that the web API plug-in hands to the note service.
 */
public class NoteDetailRequest extends BankRequest {
}
