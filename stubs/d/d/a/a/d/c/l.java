// Stand-in for Play Billing's internal immutable list (inlined as d.d.a.a.d.c.l): its empty instance.
package d.d.a.a.d.c;

import java.util.Collections;
import java.util.List;

public class l {
    public static final List<Object> g = Collections.emptyList();
}
