package cn.valbetor.tiny.tml.dom;

public class CommentNode extends TextNode {

	@Override
	public String toNodeString(){

		// Prints only the node name, never the comment text.
		String str =indent(level) + this.nodeName;

		return str+"";
	}
	
	@Override
	public String toTMLString() {
		// The text is written with "&nbsp;" already turned into spaces, through getText.
		String ret = indent(level)+"<!--";
		ret += getText()+"-->";		
		return ret;
	}
}
