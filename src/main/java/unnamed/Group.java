package unnamed;

import java.util.Hashtable;

/**
 * Group of contacts.
 */
public final class Group {
    public  int     id;
    public  String  name;
    private Hashtable members = new Hashtable();   // (contact id, Contact) members of this group

    /** Constructs Group for given group id and name pair. */
    public Group( int id, String name ) {  this.id = id; this.name = name;  }


    /** Adds supplied Contact to roster of this group. */
    public final void addMember( Contact member ) {  members.put( new Integer( member.contactId ), member );  }


    /** Returns array of own roster items. */
    public final Contact[] getMembers() {
        return (Contact []) ArrayUtil.toArray( members, new Contact[ members.size() ] );
    }


    /** Parses new group data from XML element. */
    public static Group parse( XmlElement xmlElement ) throws ParseException
    	{ return new Group( xmlElement.getIntAttribute( "groupID" ), xmlElement.requireAttribute( "groupName" ) ); }


    /** Removes Contact member with given id from roster of this group. */
    public final void removeMember( int contactId ) {  members.remove( new Integer( contactId ) );  }

}
