package miratra.muslim.halal.haram.mushbooh.Fragment.ListVegetableSeason.model;

/**
 * One fruit or vegetable: Type names its lib_vegetableseason_type_ string, ID its
 * image_vegetable_season_ picture, and Season lists the months (1 to 12) when it is in season,
 * e.g. "1,2,12".
 */
public class Vegetable {

    private int ID;
    private String Name;
    private String Type;
    private String Season;

    public int getID() { return ID; }

    public String getName() { return Name; }

    public String getType() { return Type; }

    public String getSeason() { return Season; }
}
