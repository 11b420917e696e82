package kd.ebg.note.common.entity.biz.noteupdate;

import kd.ebg.egf.common.framework.bank.info.BankRequest;

/**
 * The note status update request that the web API plug-in hands to the note service.
 */
public class NoteStatusUpdateRequest extends BankRequest {
}
