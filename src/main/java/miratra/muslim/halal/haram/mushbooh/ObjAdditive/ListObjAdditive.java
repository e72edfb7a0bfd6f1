/*
 * Wraps the additive file's single array, so the whole file parses into one object whose list
 * getObjAdditive returns.
 */
package miratra.muslim.halal.haram.mushbooh.ObjAdditive;

import java.io.Serializable;
import java.util.List;

/**
 * The whole additive file: {"ObjAdditive": [ ... ]}.
 */
public class ListObjAdditive implements Serializable {

    private List<ObjAdditive> ObjAdditive;

    public List<ObjAdditive> getObjAdditive() { return ObjAdditive; }
}
