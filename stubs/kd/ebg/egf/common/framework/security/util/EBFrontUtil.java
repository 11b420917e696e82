// Stand-in for the gateway framework's cipher and signature: Base64 for the cipher, hex SHA-256 of the data as sent
// for the signature.
package kd.ebg.egf.common.framework.security.util;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import kd.ebg.egf.common.entity.service.EBServiceRequest;
import kd.ebg.egf.common.entity.service.EBServiceResponse;

public class EBFrontUtil {

    public static boolean decryptAndVerifyEBSecurityRequest(EBServiceRequest request) {
        if (!sign(request.getData()).equals(request.getSign())) {
            return false;
        }
        request.setData(new String(Base64.getDecoder().decode(request.getData()), StandardCharsets.UTF_8));
        return true;
    }

    public static void encryptResponse(EBServiceRequest request, EBServiceResponse response) {
        response.setData(Base64.getEncoder().encodeToString(response.getData().getBytes(StandardCharsets.UTF_8)));
    }

    public static void signResponse(EBServiceResponse response, EBServiceRequest request) {
        response.setSign(sign(response.getData()));
    }

    private static String sign(String data) {
        return Hashing.sha256().hashString(data, StandardCharsets.UTF_8).toString();
    }
}
