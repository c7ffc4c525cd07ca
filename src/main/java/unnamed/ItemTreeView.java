/*
 * Draws a tree of TreeNode items as an indented, collapsible list and moves one selection with
 * game-action keys. paintItem recursively lays out each enabled node, gives it an ImageFormItem
 * renderer and records its bounds there; scrollToItem and getPreferredSize rely on those bounds.
 * If the root is disabled it is not drawn, and its children are drawn as top-level rows. Expanding
 * or collapsing a node makes the scroll panel lay out again, and search start and end from the
 * NodeSearcher model do the same.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemTreeView extends Component
	implements ImageLoader
{

	public final boolean isFocusable()
	{
		// The view is focusable only when a root exists and is either shown itself or has
		// children.
		return model.root != null && (model.root.enabled || model.root.getChildCount() > 0);
	}

	public final javax.microedition.lcdui.Image loadImage(String url)
	{
		return null;
	}

	public final Dimension getMinimumSize(Dimension size)
	{
		if(size == null)
			size = new Dimension();
		return size;
	}

	/**
	 * Runs a full layout on a 1×1 off-screen image so the renderers get positions, then reports
	 * the resulting height. With originY 1, two rows 12 high and itemSpacing 1, y goes 1→14→27,
	 * and removing the trailing spacing gives 26.
	 */
	public final Dimension getPreferredSize(Dimension size)
	{
		if(size == null)
			size = new Dimension();
		// Lays the tree out on an off-screen image to measure its height for the given width
		Image image = Image.createImage(1, 1);
		Graphics g = image.getGraphics();
		int areaWidth = size.width - originX - rightPadding;
		TreeNode rootItem = model != null ? model.root : null;
		IntPair currentPos = new IntPair(originX, originY);
		if(rootItem != null)
		{
			if(rootItem.enabled)
			{
				currentPos.y += paintItem(g, rootItem, currentPos, areaWidth).y;
			} else
			{
				IntPair cell = new IntPair(0, 0);
				for(int i = 0; i < rootItem.getChildCount(); i++)
				{
					TreeNode item = rootItem.getChild(i);
					cell = paintItem(g, item, currentPos, areaWidth);
					currentPos.y += cell.y + itemSpacing;
				}

				if(currentPos.y > 0)
					currentPos.y -= itemSpacing;
			}
		}
		size.height = currentPos.y;
		return size;
	}

	public final void setSelected(TreeNode item)
	{
		if(selectedItem != null)
			selectedItem.selected = false;
		if(item != null)
			item.selected = true;
		selectedItem = item;
		if(selectedItem != null)
			scrollToItem(selectedItem);
	}

	/**
	 * renderer.y is the row's top, and renderer.width holds its bottom edge as set by paintItem.
	 * The view scrolls up to reveal the top or down to reveal the bottom. With offset 50, top 45
	 * and padding 1, it scrolls by -6. Rows without a renderer are ignored.
	 */
	public final void scrollToItem(TreeNode item)
	{
		if(scrollPane == null || item.renderer == null)
			return;
		if(item.renderer.y - padding < scrollPane.offset)
			scrollPane.scrollBy((item.renderer.y - padding) - scrollPane.offset);
		else
		if(item.renderer.width + padding > scrollPane.getHeight2() + scrollPane.offset)
			scrollPane.scrollBy((item.renderer.width + padding) - scrollPane.getHeight2() - scrollPane.offset);
	}

	public final void handleEvent(KeyEvent ev)
	{
		TreeNode item = null;
		boolean layout = false;
		boolean render = true;
		// Game actions are MIDP Canvas codes: 5 RIGHT expands and enters, 8 FIRE toggles, 6 DOWN,
		// 1 UP, 2 LEFT goes to the parent. All of them require selectedItem to be non-null.
		switch(ev.gameAction)
		{
		case 5:
			if(selectedItem.countChildren(false) <= 0)
				break;
			layout = true;
			selectedItem.visible = true;
			item = selectedItem.getFirstChild();
			break;

		case 8:
			if(selectedItem.getChildCount() > 0)
			{
				selectedItem.visible = !selectedItem.visible;
				layout = true;
			} else
			{
				// FIRE on a node without children changes nothing, so no repaint is requested.
				render = false;
			}
			break;

		case 6:
			if(selectedItem.visible && selectedItem.countChildren(false) > 0)
				item = selectedItem.getFirstChild();
			else
			for(TreeNode sibling = selectedItem; sibling != null && (item = sibling.getNextSibling()) == null;)
				sibling = sibling.parent;

			break;

		case 1:
			item = selectedItem.getPreviousSibling();
			if(item == null)
			{
				item = selectedItem.parent;
			} else
			{
				// UP goes to the deepest last descendant of the previous sibling, following only
				// expanded nodes, which is the row drawn just above.
				TreeNode last;
				for(; item.visible && item.countChildren(false) > 0; item = last)
					last = item.getLastChild();

			}
			break;

		case 2:
			item = selectedItem.parent;
			break;
		}
		// A disabled target is not selectable, so the selection stays where it was.
		if(item != null && item.enabled)
			setSelected(item);
		// A relayout replaces the plain repaint, because the rows' positions have changed.
		if(layout && scrollPane != null)
		{
			scrollPane.layoutChildren();
			render = false;
		}
		if(render)
			requestRepaint();
		super.handleEvent(ev);
	}

	public final void paint(Graphics g, int _topOffset)
	{
		if(font != null)
			g.setFont(font);
		int areaWidth = getWidth() - originX - rightPadding;
		TreeNode rootItem = model != null ? model.root : null;
		if(rootItem == null)
			return;
		IntPair currentPos = new IntPair(originX, originY);
		if(rootItem.enabled)
		{
			paintItem(g, rootItem, currentPos, areaWidth);
			return;
		}
		IntPair cell = new IntPair(0, 0);
		for(int i = 0; i < rootItem.getChildCount(); i++)
		{
			TreeNode item = rootItem.getChild(i);
			cell = paintItem(g, item, currentPos, areaWidth);
			currentPos.y += cell.y + itemSpacing;
			// Drawing stops once rows pass the visible height plus the scroll offset, so rows
			// below the view are not laid out.
			if(currentPos.y > getHeight2() + _topOffset)
				break;
		}

	}

	public final void dismiss()
	{
		if(scrollPane != null)
		{
			scrollPane.layoutChildren();
			requestRepaint();
		}
	}

	public final void onSearchStart()
	{
		dismiss();
	}

	public final void onSearchEnd()
	{
		dismiss();
	}

	/**
	 * Returns the height of the node plus its expanded descendants in cell.y, and the rightmost
	 * edge in cell.x. A disabled node takes no space and loses its renderer.
	 */
	private IntPair paintItem(Graphics g, TreeNode item, IntPair currentPos, int areaWidth)
	{
		IntPair cell = new IntPair();
		IntPair pos = new IntPair(currentPos.x, currentPos.y);
		javax.microedition.lcdui.Image icon = item.icon;
		int iconWidth = icon != null ? icon.getWidth() : 0;
		int iconHeight = icon != null ? icon.getHeight() : 0;
		if(item.enabled)
		{
			if(item.renderer == null)
				item.renderer = new ImageFormItem(this, item.label, item);
			javax.microedition.lcdui.Image modIcon = item.visible ? style.expandedIcon : style.collapsedIcon;
			if(modIcon != null)
			{
				modIcon.getWidth();
				// Half the expander icon's width indents the row. For an 8-wide icon with iconGap
				// 10 and iconSpacing 3, the renderer starts 4+13=17 pixels in.
				pos.x += modIcon.getWidth() / 2;
			}
			pos.x += iconGap + iconSpacing;
			item.renderer.x = pos.x;
			item.renderer.y = pos.y;
			if(iconWidth > 0)
				pos.x += iconWidth + iconSpacing;
			pos.x += padding;
			g.setColor(0xffffff);
			int labelHeight = item.renderer.layout(g, pos, areaWidth - (pos.x - currentPos.x), 1, 1);
			int maxHeight;
			// An icon taller than the padded label sets the row height. pos.y is moved up by the
			// padding while the expander is centered, then restored after the expander is drawn.
			if(iconHeight > labelHeight + padding * 2)
			{
				maxHeight = iconHeight;
				pos.y -= padding;
			} else
			{
				maxHeight = labelHeight + padding * 2;
			}
			if(iconWidth > 0)
				g.drawImage(item.icon, item.renderer.x, currentPos.y + (maxHeight - iconHeight) / 2, 0);
			if(item.countChildren(false) > 0 && modIcon != null)
				g.drawImage(modIcon, currentPos.x + (item.renderer.x - currentPos.x - iconWidth) / 2 + 1, (pos.y + maxHeight / 2) - modIcon.getHeight() / 2, 0);
			if(iconHeight > labelHeight + padding * 2)
				pos.y += padding;
			// A selected row with a non-empty label gets a filled box with a border, and the label
			// is laid out again on top of it.
			if(item.selected && item.label != null && !item.label.equals(""))
			{
				g.setColor(0);
				g.fillRect(pos.x - padding, pos.y - padding, item.renderer.textWidth + 2 * padding, labelHeight + 2 * padding);
				g.setColor(0xc04a1f);
				g.drawRect(pos.x - padding, pos.y - padding, item.renderer.textWidth + 2 * padding, labelHeight + 2 * padding);
				g.setColor(0xffffff);
				item.renderer.layout(g, pos, areaWidth - (pos.x - currentPos.x), 1, 1);
			}
			pos.y += labelHeight + padding + itemSpacing;
			cell.y += maxHeight;
			// These fields store the row's bottom edge and right edge, not its size; scrollToItem
			// reads width as the bottom.
			item.renderer.width = item.renderer.y + maxHeight;
			item.renderer.height = pos.x + item.renderer.textWidth + padding;
			cell.x = item.renderer.height + 1;
			// After this step, children start at this node's renderer x plus padding.
			if(iconWidth > 0)
				pos.x -= iconWidth + iconSpacing;
			for(int i = 0; i < item.getChildCount(); i++)
				if(item.visible)
				{
					IntPair result = paintItem(g, item.getChild(i), pos, areaWidth - (pos.x - currentPos.x));
					result.y += itemSpacing;
					cell.y += result.y;
					cell.x = Math.max(result.x, cell.x);
					pos.y += result.y;
				} else
				{
					// Children of a collapsed node lose their renderers, so scrollToItem skips
					// them until they are shown again.
					item.getChild(i).renderer = null;
				}

		} else
		{
			item.renderer = null;
		}
		return cell;
	}

	public ItemTreeView(NodeSearcher _model)
	{
		originX = 0;
		originY = 1;
		rightPadding = 7;
		iconGap = 10;
		itemSpacing = 1;
		padding = 1;
		iconSpacing = 3;
		// A null model is replaced by an empty NodeSearcher, and this view registers as its
		// listener to receive search start and end.
		model = _model != null ? _model : new NodeSearcher(null);
		((NodeSearcher)model).listener = this;
	}

	private int originX;
	private int originY;
	private int rightPadding;
	private int iconGap;
	private int itemSpacing;
	private int padding;
	private int iconSpacing;
	private NodeSearcher model;
	public ScrollPanel scrollPane;
	public TreeNode selectedItem;
}
