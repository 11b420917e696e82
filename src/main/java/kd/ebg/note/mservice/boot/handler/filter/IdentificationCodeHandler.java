package kd.ebg.note.mservice.boot.handler.filter;

/**
 * A chain of checks of the data-centre identification code, one link per client product. A link
 * that does not know the client hands on to the next; at the chain's end the code is refused.
 */
public abstract class IdentificationCodeHandler {

    private final IdentificationCodeHandler next;

    protected IdentificationCodeHandler(IdentificationCodeHandler next) {
        this.next = next;
    }

    public static IdentificationCodeHandler build() {
        // The chain has a single link, whose next is null.
        return new NextCloudIdentificationCodeHandler(null);
    }

    public boolean handleIdentificationCode(String customId, String clientName, String clientVersion, String identificationCode) {
        // The base link decides nothing itself. With no next link it returns false, so an unknown
        // client's code is refused.
        return next != null && next.handleIdentificationCode(customId, clientName, clientVersion, identificationCode);
    }
}
