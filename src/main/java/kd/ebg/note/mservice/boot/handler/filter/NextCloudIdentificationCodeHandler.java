/*
 * One link in a chain of identification-code checks. For the next-generation cloud client, it
 * accepts a code only when it equals the Base64 of customId joined with one of the configured
 * datacenter ids. Any other client name is passed on to the parent implementation.
 */
package kd.ebg.note.mservice.boot.handler.filter;

import java.util.Base64;
import java.util.List;
import java.util.Objects;

import kd.bos.dataentity.resource.ResManager;
import kd.ebg.egf.common.utils.string.StrUtil;
import kd.ebg.note.common.framework.properties.SystemPropertyConfig;

public class NextCloudIdentificationCodeHandler extends IdentificationCodeHandler {
    public NextCloudIdentificationCodeHandler(IdentificationCodeHandler next) {
        super(next);
    }

    @Override
    public boolean handleIdentificationCode(String customId, String clientName, String clientVersion, String identificationCode) {
        // The client name is compared with a string loaded through ResManager, so a match depends
        // on that resource text; clientVersion is not checked on this branch.
        if(ResManager.loadKDString("金蝶下一代云ERP","NextCloudIdentificationCodeHandler_0","ebg-note-mservice",new Object[0]).equals(clientName)){
            //下一代云暂时不用校验版本
            List<String> datacenterList = SystemPropertyConfig.getDatacenterList();
            if (Objects.nonNull(datacenterList) && !datacenterList.isEmpty()){
                for (String datacenterId : datacenterList) {
                    // For example, customId "A" and datacenterId "1" give Base64("A1") = "QTE=";
                    // getBytes uses the platform default charset.
                    String value = Base64.getEncoder().encodeToString((customId + datacenterId).getBytes());
                    if (StrUtil.equals(value, identificationCode)) {
                        return true;
                    }
                }
            }
            // A null or empty datacenter list means no code can match.
            return false;
        }else{
            return super.handleIdentificationCode(customId, clientName, clientVersion, identificationCode);
        }
    }
}
