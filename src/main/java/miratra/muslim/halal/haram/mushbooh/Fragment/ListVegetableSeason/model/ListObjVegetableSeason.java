/*
 * Wraps the vegetable file's single array, so the whole file parses into one object.
 */
package miratra.muslim.halal.haram.mushbooh.Fragment.ListVegetableSeason.model;

import java.util.List;

/**
 * The whole vegetable file: {"Vegetables": [ ... ]}.
 */
public class ListObjVegetableSeason {

    private List<Vegetable> Vegetables;

    public List<Vegetable> getVegetables() { return Vegetables; }
}
