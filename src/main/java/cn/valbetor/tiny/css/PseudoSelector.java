/*
 * Pairs a base selector with a pseudo part, rendered as "base:pseudo" (for example "div:active").
 * Both halves are kept as fields and also added as parts of the composite.
 */
package cn.valbetor.tiny.css;

public class PseudoSelector extends CompositeSelector {
	
	private Selector  base;
	
	private Selector pseudo;
	
	public PseudoSelector(Selector base,Selector pseudo) {
		this.base=base;
		this.pseudo = pseudo;
		// The parser also sets type 3 after construction, so both paths agree.
		this.type =3;
		add(base);
		add(pseudo);
	}

	
	@Override
	public String toSelectorText() {
		
		return base.toSelectorText()+":"+pseudo.toSelectorText() ;
	}
	public Selector getBase(){
		return base ;
		
	}
	
	public Selector getPseudo(){
		
		return pseudo ;
	}
	
}
