/*
 * A tree of names in which lookup, merging and removal of children compare names ignoring case,
 * unless the node was built as case-sensitive. createChild and addChild reuse an existing child of
 * the same name, and addChild merges the incoming child's subtree into it recursively. Equality
 * and hash code depend on toString, which renders the whole subtree indented by the node's
 * distance from the root. Equality therefore covers names, descendants and position in the tree.
 */
package com.fr.nx.opt.util;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Optional;

import org.jetbrains.annotations.NotNull;

public final class Naming implements Serializable {
	private static final long serialVersionUID = -7860053128718318529L;
	public static final Naming ROOT = new Naming(null, "", new HashSet<>());

	/**
	 * Fixed at construction and read by nameEquals; children do not inherit it, because
	 * createChild uses a constructor that sets it to false.
	 */
	private final boolean caseSensitive;
	private String name;
	private Collection<Naming> children;
	private Naming parent;


	public Naming(String name) {
		this(name, new HashSet<>());
	}

	public Naming(String name, Collection<Naming> children) {
		this(null, name, children);
	}

	public Naming(Naming parent, String name, Collection<Naming> children) {
		this(parent, name, children, false);
	}

	public Naming(Naming parent, String name, Collection<Naming> children, boolean caseSensitive) {
		this.parent = parent;
		this.name = name;
		this.children = children;
		this.caseSensitive = caseSensitive;
	}

	public Naming parent() {
		return parent;
	}

	public void setParent(Naming parent) {
		this.parent = parent;
	}

	public String name() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Collection<Naming> children() {
		return children;
	}

	public void setChildren(Collection<Naming> children) {
		this.children = children;
	}

	public Naming createChild(String name) {
		return findChild(name)
				.orElseGet(() -> {
					Naming naming = new Naming(this, name, new HashSet<>());
					children.add(naming);

					return naming;
				});
	}

	public void addChild(Naming child) {
		// When a child of the same name exists, the incoming node itself is dropped and only its
		// children are merged into the existing one, level by level.
		Naming n = findChild(child.name()).orElse(null);
		if (n != null) {
			if (child.children() != null) {
				for (Naming c : child.children()) {
					n.addChild(c);
				}
			}
		} else {
			// Reparenting changes the child's indentation in toString, and therefore its equals
			// and hashCode.
			child.setParent(this);
			children.add(child);
		}
	}

	public int depth() {
		return getMaxDepth(this);
	}

	/**
	 * Counts the nodes on the longest downward path: a leaf gives 1, and a node whose deepest
	 * child chain is two nodes long gives 3.
	 */
	private int getMaxDepth(Naming top) {
		int max = 0;
		if (top != null) {
			max = 1;
			if (top.children.size() > 0) {
				int cmax = 0;
				for (Naming c : top.children) {
					cmax = Math.max(cmax, getMaxDepth(c));
				}

				max += cmax;
			}
		}

		return max;
	}

	public boolean removeChild(String name) {

		return children.removeIf(c -> nameEquals(c.name, name));
	}

	/**
	 * l is the receiver, so a child with a null name throws, while a null r simply never matches.
	 */
	private boolean nameEquals(@NotNull String l, @NotNull String r) {
		return caseSensitive ? l.equals(r) : l.equalsIgnoreCase(r);
	}

	public Optional<Naming> findChild(String name) {
		return children.stream()
				.filter(c -> nameEquals(c.name, name))
				.findFirst();
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (!(o instanceof Naming)) return false;
		Naming naming = (Naming) o;
		return Objects.equals(toString(), naming.toString());
	}

	@Override
	public int hashCode() {
		return Objects.hash(toString());
	}

	private int layer(Naming t) {
		int layer = 0;
		if (t.parent() != null) {
			layer++;
			// Counts ancestors recursively: a root gives 0 and its direct child gives 1.
			layer += layer(t.parent());
		}
		return layer;
	}

	/**
	 * @return String
	 */
	@Override
	public String toString() {
		// Each node starts on a new line, indented four spaces per ancestor, followed by its
		// children's renderings in the collection's iteration order.
		int lyr = layer(this);
		StringBuilder distance = new StringBuilder();
		for (int i = 0; i < lyr; i++) {
			distance.append("    ");
		}

		StringBuilder sb = new StringBuilder("\n");

		sb.append(distance).append("-").append("[").append(name).append("]");

		if (children != null && !children.isEmpty()) {
			for (Naming child : children) {
				String line = child.toString();
				sb.append(line);
			}
		}

		return sb.toString();
	}
}
