/*
 * Exposes the Spring-managed BankUsedInfoService bean through a static getInstance lookup; the
 * class holds only a logger.
 */
package kd.ebg.note.mservice.boot.services;

import kd.ebg.egf.common.annotation.Service;
import kd.ebg.egf.common.log.EBGLogger;
import kd.ebg.note.common.utils.SpringContextUtil;

@Service
public class BankUsedInfoService {

    static EBGLogger log = EBGLogger.getInstance().getLogger(BankUsedInfoService.class);

    public static BankUsedInfoService getInstance() {
        return SpringContextUtil.getBean(BankUsedInfoService.class);
    }
}
