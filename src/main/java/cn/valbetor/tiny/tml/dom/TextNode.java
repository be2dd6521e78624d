package cn.valbetor.tiny.tml.dom;

public class TextNode extends Node {

	protected StringBuilder content;

	public TextNode(){
		super();
		this.content = new StringBuilder();
	}

	public String getText(){
		// Only the literal "&nbsp;" entity is replaced; other entities stay as they are.
		String ret = content.toString().replaceAll("&nbsp;", " ");
		return ret;
	}

	public void appendText(String text){
		content.append(text);
		// Sets nodeValue to its own value, so nodeValue never follows the appended content.
		this.setNodeValue(this.nodeValue);
	}

	public String getRawText(){
		return content.toString();
	}
	
	public void clear(){
		content.delete(0, content.length());
	}

	@Override
	public String toNodeString(){
		String str = indent(level) + this.nodeName;
		return str;
	}

	@Override
	public String toTMLString() {
		// Writes the raw content, so entities such as "&nbsp;" are kept as written.
		String ret = indent(level)+getRawText();
		return ret;
	}
}
