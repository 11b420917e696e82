package kd.ebg.note.mservice.boot;

import kd.bos.servicehelper.DispatchServiceHelper;
import kd.ebg.note.mservice.boot.handler.EBServiceHandlerContainer;
import kd.ebg.note.mservice.boot.services.NoteBizService;

import org.springframework.context.annotation.AnnotationConfigApplicationContext;

/**
 * Starts the note service: the bean context over the kd.ebg packages, the handlers, and the note
 * service registered with the host's dispatch under ebg/note/&lt;biz type&gt;.
 */
public class NoteServiceStarter {

    /**
     * Each name is also the name of a NoteBizService method.
     */
    private static final String[] BIZ_TYPES = {"queryNoteDetail", "notePayable", "noteReceivable",
            "noteStatusUpdate", "queryNotePayable", "queryNoteReceivable"};

    public static void start() {
        // Each call builds a new bean context. The tests and the example each call start once.
        AnnotationConfigApplicationContext context = new AnnotationConfigApplicationContext("kd.ebg");
        EBServiceHandlerContainer.init();
        NoteBizService noteBizService = context.getBean(NoteBizService.class);
        for (String bizType : BIZ_TYPES) {
            // One NoteBizService bean is registered under all six keys. NoteWebApiTest registers a
            // key again to put another service in its place.
            DispatchServiceHelper.register("ebg", "note", bizType, noteBizService);
        }
    }
}
