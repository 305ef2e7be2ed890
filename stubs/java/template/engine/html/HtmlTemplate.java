package template.engine.html;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's HTML template engine (it stood in the first commit under four names: b.a.a.b_2,
 * template.engine.html.HtmlTemplate, template.html.engine.HtmlTemplate, html.template.engine.HtmlTemplate;
 * all callers now use this one class). Written in-project from what the callers need.
 * <p>
 * Template syntax:
 * <ul>
 * <li>{@code {name}} - a variable; unset variables render as empty text. Names may hold letters (also
 * umlauts), digits, '_', '.' and '-'.</li>
 * <li>{@code <!-- BEGIN: name -->} ... {@code <!-- END: name -->} - a named block, may be nested. A block renders
 * nothing until it is enabled; its path is dot-separated from the template root ("author.source.sourceLink").</li>
 * </ul>
 * Enabling a block renders it with the variables set so far (and the already enabled child blocks) into its
 * parent. The root is rendered when the output is requested. Variables and blocks have separate name spaces.
 */
public class HtmlTemplate {

  private static final Pattern TOKEN = Pattern.compile(
      "<!--\\s*(BEGIN|END)\\s*:\\s*([^\\s>]+?)\\s*-->|\\{([\\p{L}\\p{N}_.\\-]+)\\}");

  /** a node of the template: a literal text, a variable or a block */
  private static final class Part {
    final String text;
    final String variable;
    final Block block;

    Part(String text, String variable, Block block) {
      this.text = text;
      this.variable = variable;
      this.block = block;
    }
  }

  private static final class Block {
    final String name;
    final List<Part> parts = new ArrayList<Part>();
    final Map<String, Block> children = new HashMap<String, Block>();
    final StringBuilder output = new StringBuilder();

    Block(String name) {
      this.name = name;
    }
  }

  private final String content;

  private final Block root = new Block("");

  private final Map<String, String> variables = new HashMap<String, String>();

  private boolean rootParsed;

  /**
   * Reads the whole template from the reader (the reader is closed).
   */
  public HtmlTemplate(Reader reader) throws IOException {
    StringBuilder sb = new StringBuilder();
    try {
      char[] buf = new char[4096];
      int n;
      while ((n = reader.read(buf)) != -1) {
        sb.append(buf, 0, n);
      }
    } finally {
      reader.close();
    }
    content = sb.toString();
    compile();
  }

  private void compile() {
    List<Block> stack = new ArrayList<Block>();
    stack.add(root);
    Matcher m = TOKEN.matcher(content);
    int last = 0;
    while (m.find()) {
      Block current = stack.get(stack.size() - 1);
      if (m.start() > last) {
        current.parts.add(new Part(content.substring(last, m.start()), null, null));
      }
      last = m.end();
      if (m.group(3) != null) {
        current.parts.add(new Part(null, m.group(3), null));
      } else if ("BEGIN".equals(m.group(1))) {
        Block child = new Block(m.group(2));
        current.parts.add(new Part(null, null, child));
        current.children.put(child.name, child);
        stack.add(child);
      } else if (stack.size() > 1) {
        // END: closes the innermost open block
        stack.remove(stack.size() - 1);
      }
    }
    if (last < content.length()) {
      stack.get(stack.size() - 1).parts.add(new Part(content.substring(last), null, null));
    }
  }

  private Block find(String path) {
    if (path == null) {
      return null;
    }
    Block block = root;
    for (String name : path.split("\\.")) {
      block = block.children.get(name);
      if (block == null) {
        return null;
      }
    }
    return block;
  }

  private String render(Block block) {
    StringBuilder sb = new StringBuilder();
    for (Part part : block.parts) {
      if (part.text != null) {
        sb.append(part.text);
      } else if (part.variable != null) {
        String value = variables.get(part.variable);
        if (value != null) {
          sb.append(value);
        }
      } else {
        sb.append(part.block.output);
      }
    }
    return sb.toString();
  }

  private static void clearChildren(Block block) {
    for (Block child : block.children.values()) {
      child.output.setLength(0);
      clearChildren(child);
    }
  }

  /**
   * Sets a variable; null is taken as an empty text. The value is inserted literally.
   */
  public void assign(String name, String value) {
    variables.put(name, value == null ? "" : value);
  }

  /**
   * Enables (renders) the block with the given dot-separated path. Unknown blocks are ignored.
   */
  public void parse(String blockPath) {
    Block block = find(blockPath);
    if (block == null) {
      return;
    }
    block.output.append(render(block));
    clearChildren(block);
    if (block == root) {
      rootParsed = true;
    }
  }

  /**
   * Returns the rendered page: the root with all enabled blocks and the variables filled in.
   */
  public String out() {
    if (rootParsed) {
      return root.output.toString();
    }
    return render(root);
  }

  /**
   * @return the raw text of the template
   */
  public String getContent() {
    return content;
  }
}
