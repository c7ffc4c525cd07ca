/*
 * Wraps a Class, handing it to MessageRouter.checkResultType before storing it.
 */
package unnamed;

public final class ClassRef 
{
	public Class type;
	
	public ClassRef(Class aType) {
		MessageRouter.checkResultType(aType);
		this.type = aType;
	}

}
